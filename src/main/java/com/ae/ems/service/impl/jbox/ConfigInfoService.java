/*
 * Builds configuration records and forwards IP settings. add stamps a new record with a generated
 * id and creation time, then stores it through the shared BaseDao. save does not store the record;
 * it maps the record's IPs to unit keys and hands the map to BasicService.ipConfiguration. Any
 * failure there is logged and swallowed.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.ConfigInfo;
import com.ae.ems.service.BasicService;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfigInfoService  { 
    @Autowired
    BasicService basicService;
    @Autowired
    BaseDao baseDao;

	private final EntityManager entityManager;
	private final JPAQueryFactory factory;

	@Autowired
	public ConfigInfoService(EntityManager entityManager) {
		this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
	}

	@Transactional
	public ConfigInfo add(final ConfigInfo model) {
        // Any id already set by the caller is replaced, so add always creates a new row.
        model.setId(EvString.getUUID());
		model.setCreatedTime(new Date());
		// BaseDao must be given this service's EntityManager before save, so the write runs in
		// this transactional context.
		baseDao.setEntityManager(entityManager);
        baseDao.save(model);
		return model;
	}

	/**
	 *ipConfig保存
	 */
	public ConfigInfo save(ConfigInfo model){
		Map<String,String> map=new HashMap<>();
		// Calling equals on the literal keeps a null topic from throwing; null or any other topic
		// fills controlUnitB.
		if ("PNODE/0/Info/Config".equals(model.getTopic())) {
			map.put("controlUnitA",model.getNIP());
		}else {
			map.put("controlUnitB",model.getNIP());
		}
		// Both communication-unit keys are set whatever the topic, and may carry null if the
		// model's fields are null.
		map.put("communicationUnitA",model.getRIP());
		map.put("communicationUnitB",model.getUDP_IP());

		updateIpConfig(map);
		return model;
	}

	/**
	 * 更新配置文件IP
	 */
	public void updateIpConfig(Map<String,String> map){
			try {
				basicService.ipConfiguration(map);
			} catch (Exception e) {
				EvLog.error("更新配置文件IP错误");
			}
	}
}
