/*
 * Saves UPS on/off state records: add assigns a new UUID and the current time, saves the model in
 * a transaction through the shared BaseDao, and returns the same model.
 */
package com.ae.ems.service.impl.ups;

import com.ae.ems.entity.ups.UpsOnOffStateInfo;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class OnOffStateService {
    @Autowired
    BaseDao baseDao;

    private final EntityManager entityManager;
    private final JPAQueryFactory factory;

    @Autowired
    public OnOffStateService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    @Transactional
    public UpsOnOffStateInfo add(UpsOnOffStateInfo model) {
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        // Set on every call because the DAO bean is shared and AlarmStateService also sets its own
        // EntityManager on it.
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }

}
