/*
 * Saves voltage and current samples through the shared BaseDao, stamping each with a fresh UUID id
 * and the current time before it is stored.
 */
package com.ae.ems.service.impl.shorebase;

import com.ae.ems.entity.shorebase.VoltageModel;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class VoltageModelService {
  @Autowired
  BaseDao baseDao;
  private final EntityManager entityManager;
  private final JPAQueryFactory factory;

  @Autowired
  public VoltageModelService(EntityManager entityManager) {
    this.factory = new JPAQueryFactory(entityManager);
    this.entityManager = entityManager;
  }
  /**
   * 添加电压电流数据
   */
  @Transactional
  public VoltageModel add(VoltageModel entity) {
    entity.setId(EvString.getUUID());
    entity.setCreatedTime(new Date());
    // The DAO is given this service's EntityManager before each save; any id or creation time
    // already on the entity has been overwritten above.
    baseDao.setEntityManager(entityManager);
    baseDao.save(entity);
    return entity;
  }

}
