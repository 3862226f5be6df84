/*
 * Stores CurrentModel records: add gives each record a new UUID id and the current time, then
 * saves it through BaseDao bound to this service's EntityManager.
 */
package com.ae.ems.service.impl.shorebase;

import com.ae.ems.entity.shorebase.CurrentModel;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CurrentModelService {

    @Autowired
    BaseDao baseDao;
    private final EntityManager entityManager;
    private final JPAQueryFactory factory;

    @Autowired
    public CurrentModelService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    @Transactional
    public CurrentModel add(CurrentModel currentModel){
        // Any id or creation time already on the model is overwritten, and the same instance is
        // returned carrying both values.
        currentModel.setId(EvString.getUUID());
        currentModel.setCreatedTime(new Date());
        baseDao.setEntityManager(entityManager);
        baseDao.save(currentModel);
        return currentModel;
    }

}
