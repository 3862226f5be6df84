/*
 * Stores StatusModel records: add gives each record a new UUID id and the current time, then saves
 * it through BaseDao bound to this service's EntityManager.
 */
package com.ae.ems.service.impl.shorebase;

import com.ae.ems.entity.shorebase.StatusModel;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class StatusModelService {

    @Autowired
    BaseDao baseDao;
    private final EntityManager entityManager;
    private final JPAQueryFactory factory;

    @Autowired
    public StatusModelService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    @Transactional
    public StatusModel add(StatusModel statusModel){
        // Any id or creation time already on the model is overwritten, and the same instance is
        // returned carrying both values.
        statusModel.setId(EvString.getUUID());
        statusModel.setCreatedTime(new Date());
        baseDao.setEntityManager(entityManager);
        baseDao.save(statusModel);
        return statusModel;
    }

}
