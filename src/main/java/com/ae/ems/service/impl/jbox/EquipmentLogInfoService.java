/*
 * Stores equipment log entries, giving each one a fresh generated id and the current time as its
 * creation time before saving it through the shared BaseDao.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.EquipmentLogInfo;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EquipmentLogInfoService {
    @Autowired
    BaseDao baseDao;

    private final EntityManager entityManager;
    private final JPAQueryFactory factory;

    @Autowired
    public EquipmentLogInfoService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    @Transactional
    public EquipmentLogInfo add(final EquipmentLogInfo model){
        // Any id already on the model is overwritten, so each call inserts a new entry.
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        // Pointing BaseDao at this EntityManager first makes the save run in this transaction.
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }
}
