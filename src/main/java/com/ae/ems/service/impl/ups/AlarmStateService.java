/*
 * Saves UPS alarm state records and, after each save, publishes the current alarm row count over
 * MQTT. add stamps a UUID and creation time, saves through the shared BaseDao bound to this
 * service's EntityManager, then calls sendAlarmCount inside the same transactional call.
 */
package com.ae.ems.service.impl.ups;

import com.ae.ems.entity.ups.QUpsAlarm;
import com.ae.ems.entity.ups.UpsAlarmStateInfo;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlarmStateService {
    @Autowired
    BaseDao baseDao;

    private final EntityManager entityManager;
    private final JPAQueryFactory factory;

    @Autowired
    MqttClientMsgBack           mqttClientMsgBack;

    @Autowired
    public AlarmStateService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    @Transactional
    public UpsAlarmStateInfo add(UpsAlarmStateInfo model) {
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        // BaseDao is an injected shared bean, so its EntityManager is set before every save.
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        sendAlarmCount();
        return model;
    }

    public void sendAlarmCount(){
        QUpsAlarm upsAlarm = QUpsAlarm.alarmInfo;
        // Counts every row of the QUpsAlarm entity with no filter, not the saved state records,
        // and publishes the result as {"Alarm":n} on topic PNODE/Info/Alarm/ups.
        long count = factory.selectFrom(upsAlarm).fetchCount();
        mqttClientMsgBack.publishToSubscribers("{\"Alarm\":"+count+"}","PNODE/Info/Alarm/ups");
    }
}
