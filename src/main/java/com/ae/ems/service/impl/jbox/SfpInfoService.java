/*
 * Raises alarms from an SfpInfo reading's alarm flags and can also persist the reading. save
 * checks three flags independently: input optical power, output optical power and module
 * temperature. Each true flag produces its own alarm at once, with no counting or limits.
 * add(SfpInfo, int) builds an Error-grade AlarmInfo, stores it through AlarmInfoService and then
 * calls sendAlarmGrade.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.entity.jbox.SfpInfo;
import com.ae.ems.enumerate.AlarmGradeEnum;
import com.ae.ems.enumerate.AlarmSourceEnum;
import com.ae.ems.enumerate.AlarmTypeEnum;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.Date;
import java.util.Objects;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SfpInfoService {

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    @Autowired
    AlarmInfoService alarmInfoService;

    @Autowired
    BaseDao baseDao;

    private final EntityManager entityManager;
    private final JPAQueryFactory factory;

    @Autowired
    public SfpInfoService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    /**
     * Assigns a fresh UUID and creation time, then saves through the shared baseDao after pointing
     * it at this service's EntityManager.
     */
    @Transactional
    public SfpInfo add(SfpInfo model) {
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }

    /**
     * Does not call add, so no row is written here; one reading can raise up to three alarms.
     */
    public SfpInfo save(SfpInfo model) {

        if (model.getPIN_ALM()) {
            // 输入光功率告警
            add(model, 1);
        }

        if (model.getPOUT_ALM()) {
            // 输出光功率告警
            add(model, 2);
        }

        if (model.getTEMP_ALM()) {
            // 模块温度告警
            add(model, 3);

        }
        return model;
    }


    public void add(SfpInfo model, int type) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setAlarmTime(new Date());
        alarmInfo.setAlarmType(Float.valueOf(Objects.requireNonNull(AlarmTypeEnum.getKeyByValue("ValueAlarm"))));
        alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Error"))));
        // The source is PNCA for topic PNODE/0/Info/SFP and PNCB for any other topic, including
        // null.
        alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(("PNODE/0/Info/SFP".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA") : AlarmSourceEnum.getKeyByValue("PNCB")))));
        // A type other than 1 to 3 stores the alarm with no detail set.
        if (type == 1) {
            alarmInfo.setAlarmDetail("输入光功率告警");
        } else if (type == 2) {
            alarmInfo.setAlarmDetail("输出光功率告警");
        } else if (type == 3) {
            alarmInfo.setAlarmDetail("模块温度告警");
        }

        alarmInfoService.add(alarmInfo);
        alarmInfoService.sendAlarmGrade();
    }

}
