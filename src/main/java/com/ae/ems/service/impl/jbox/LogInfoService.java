/*
 * Stores, pages through, clears and forwards operator log entries. Each entry, whether written
 * directly by add or built from a string map by switchModel, is saved through baseDao with a fresh
 * UUID and creation time. queryLog reads entries back with QueryDSL, filtered and newest first,
 * and turns them into LogModel rows. The sendToFront methods publish a message over MQTT and then
 * save it as a log entry. deleteLog and both sendToFront methods save through the injected
 * logInfoService instead of this.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.LogInfo;
import com.ae.ems.entity.jbox.QLogInfo;
import com.ae.ems.entity.jbox.model.LogModel;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.util.DateUtil;
import com.alibaba.fastjson.JSON;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.core.types.ExpressionUtils;
import com.querydsl.core.types.Predicate;
import com.querydsl.core.types.Projections;
import com.querydsl.jpa.impl.JPAQuery;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LogInfoService {

    @Autowired
    BaseDao baseDao;
    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    @Autowired
    LogInfoService logInfoService;


    private final EntityManager entityManager;
    private final JPAQueryFactory factory;
    private static final Logger log = LoggerFactory.getLogger(LogInfoService.class);

    /**
     * One JPAQueryFactory is built over the injected EntityManager and shared by queryLog and
     * deleteLog.
     */
    @Autowired
    public LogInfoService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    @Transactional
    public LogInfo add(LogInfo model) {
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        // Binds baseDao to this service's EntityManager before each save, so the write runs in the
        // same persistence context the query factory uses.
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }


    /**
     * Reads the optional keys size, page, logType, equipmentType, logGrade, logSource, startTime
     * and endTime. Paging defaults to page 1 of 10 rows, and a non-numeric size or page throws
     * NumberFormatException.
     */
    public Map<String, Object> queryLog(Map<String, String> param) {
        QLogInfo qLogInfo = QLogInfo.logInfo;
        int pageSize = 10;
        int pageIndex = 1;
        if (param.containsKey("size") && !EvString.isEmpty(param.get("size"))) {
            pageSize = Integer.parseInt(param.get("size"));
        }
        if (param.containsKey("page") && !EvString.isEmpty(param.get("page"))) {
            pageIndex = Integer.parseInt(param.get("page"));
        }

        // Gives the optional filters a base to AND onto. Rows with a null logType are never
        // returned.
        Predicate predicate = qLogInfo.logType.isNotNull();

        if (param.containsKey("logType") && !EvString.isEmpty(param.get("logType"))) {
            // logType and equipmentType are stored as Float, so a parameter of "1" matches 1.0.
            predicate = ExpressionUtils.and(predicate, qLogInfo.logType.eq(Float.valueOf(param.get("logType"))));
        }

        if (param.containsKey("equipmentType") && !EvString.isEmpty(param.get("equipmentType"))) {
            predicate = ExpressionUtils.and(predicate, qLogInfo.equipmentType.eq(Float.valueOf(param.get("equipmentType"))));
        }

        if (param.containsKey("logGrade") && !EvString.isEmpty(param.get("logGrade"))) {
            predicate = ExpressionUtils.and(predicate, qLogInfo.logGrade.eq(param.get("logGrade")));
        }

        if (param.containsKey("logSource") && !EvString.isEmpty(param.get("logSource"))) {
            predicate = ExpressionUtils.and(predicate, qLogInfo.logSource.eq(param.get("logSource")));
        }

        if (!(EvString.isEmpty(param.get("startTime")))) {
            // The start bound is inclusive from the parsed yyyy-MM-dd value.
            Date timeStart = DateUtil.strToDate("yyyy-MM-dd", param.get("startTime"));
            predicate = ExpressionUtils.and(predicate, qLogInfo.logTime.goe(timeStart));
        }
        if (!(EvString.isEmpty(param.get("endTime")))) {
            Date timeEnd = DateUtil.strToDate("yyyy-MM-dd", param.get("endTime"));
            // Moves the end bound to 23:59:59 of the given day, so entries from that whole day
            // still match the inclusive loe.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(timeEnd);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            Date updatedDate = calendar.getTime();
            predicate = ExpressionUtils.and(predicate, qLogInfo.logTime.loe(updatedDate));
        }

        // Projects six columns into LogInfo beans, so id and createdTime stay unset. Example: page
        // 3 with size 10 gives offset 20, which is rows 21 to 30.
        JPAQuery<LogInfo> jpaQuery = factory.selectFrom(qLogInfo)
                .select(Projections.bean(LogInfo.class, qLogInfo.logType, qLogInfo.logTime,
                        qLogInfo.logSource, qLogInfo.logDetail, qLogInfo.logGrade, qLogInfo.equipmentType))
                .orderBy(qLogInfo.logTime.desc())
                .where(predicate)
                .offset((long) (pageIndex - 1) * pageSize)
                .limit(pageSize);

        List<LogInfo> list = jpaQuery.fetch();
        List<LogModel> logModelList = new ArrayList<>();
        for (LogInfo logInfo : list) {
            LogModel logModel = new LogModel();
            // logType is never null here because of the base filter. Its Float text gives "1.0"
            // for a stored 1.
            logModel.setLogType(String.valueOf(logInfo.getLogType()));
            logModel.setLogTime(logInfo.getLogTime());
            // Only types 1 to 4 get a label. Any other value, such as the 0 written by
            // sendToFront, or none at all leaves the label null.
            if (logInfo.getEquipmentType() == null) {
                logModel.setEquipmentType(null);
            } else if (logInfo.getEquipmentType() == 1) {
                logModel.setEquipmentType("信号发射");
            } else if (logInfo.getEquipmentType() == 2) {
                logModel.setEquipmentType("数字水听器");
            } else if (logInfo.getEquipmentType() == 3) {
                logModel.setEquipmentType("水下ups");
            } else if (logInfo.getEquipmentType() == 4) {
                logModel.setEquipmentType("水下功放");
            }
            logModel.setLogSource(logInfo.getLogSource());
            logModel.setLogDetail(logInfo.getLogDetail());
            logModel.setLogGrade(logInfo.getLogGrade());

            logModelList.add(logModel);
        }

        // fetchCount counts every row the filter matches, ignoring offset and limit, so total is
        // the full match count as a Double, such as 25.0.
        double total = jpaQuery.fetchCount();

        Map<String, Object> result = new HashMap<>();
        result.put("page", pageIndex);
        result.put("size", pageSize);
        result.put("data", logModelList);
        result.put("total", total);

        return result;

    }


    /**
     * Builds an unsaved entity with no id. logType is required, and a missing or non-numeric value
     * throws. equipmentType is set only when its key is present. logTime is always the current
     * time, so a dateTime key in the map is ignored.
     */
    public LogInfo switchModel(Map<String, String> map) {
        LogInfo logInfo = new LogInfo();
        logInfo.setLogType(Float.valueOf(map.get("logType")));
        if (map.containsKey("equipmentType")) {
            logInfo.setEquipmentType(Float.valueOf(map.get("equipmentType")));
        }
        logInfo.setLogTime(new Date());
        logInfo.setLogGrade(map.get("logGrade"));
        logInfo.setLogSource(map.get("logSource"));
        logInfo.setLogDetail(map.get("logDetail"));
        return logInfo;
    }

    /**
     * This deletes every log row and then records the clear action as a new entry. It returns false
     * when the delete or the record fails, and the error is logged.
     */
    @Transactional
    public Boolean deleteLog() {
        try {
            QLogInfo qLogInfo = QLogInfo.logInfo;
            // A bulk JPQL delete runs straight in the database and does not load the entities
            // first.
            factory.delete(qLogInfo).execute();

            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("equipmentType", "2");
            logMap.put("logGrade", "Info");
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "清除日志详情");
            logInfoService.add(switchModel(logMap));

        } catch (Exception e) {
            // Only the exception message is logged, without its stack trace.
            log.error("Log delete失败: error={}", e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Subscribers of the fixed topic receive only logType, logDetail and dateTime, because the
     * JSON is built before the other keys are added.
     */
    public void sendToFront(String msg, String type, String logGrade, String logSource) {
        Map<String, String> logMap = new HashMap<>();

        logMap.put("logType", type);
        logMap.put("logDetail", msg);
        logMap.put("dateTime", new Date().toString());
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap), "Ocean/signal/logWeb");

        // The saved entry always has equipmentType 0, which queryLog leaves without a label.
        logMap.put("equipmentType", "0");
        logMap.put("logGrade", logGrade);
        logMap.put("logSource", logSource);
        logInfoService.add(switchModel(logMap));


    }

    public void sendToFront(Map<String, String> map, String topic) {
        // The map is published unchanged to the caller's topic and then saved, so it must carry a
        // numeric logType.
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(map), topic);
        logInfoService.add(switchModel(map));
    }

}
