/*
 * Saves UpsStateInfo records through the injected BaseDao, giving each record a fresh UUID and the
 * current time before it is saved. The service's own EntityManager is handed to the DAO on each
 * call.
 */
package com.ae.ems.service.impl.ups;

import com.ae.ems.entity.ups.UpsStateInfo;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UpsStateService {
    @Autowired
    BaseDao baseDao;
    private final EntityManager entityManager;
    private final JPAQueryFactory factory;

    @Autowired
    public UpsStateService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    @Transactional
    public UpsStateInfo add(UpsStateInfo model) {
        // Any id the caller already set is replaced, so each call stores the model under a new
        // UUID.
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        // The DAO is pointed at this service's EntityManager right before saving.
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }

}
