/*
 * Stores alarm records through JPA and Querydsl, pages and filters them for display, counts them
 * by grade and publishes those counts over MQTT. Grade, type and source are stored as floats and
 * turned into display text through the alarm enums. The count methods feed sendAlarmGrade, which
 * deleteDetail calls after clearing the table so subscribers receive the new totals.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.entity.jbox.QAlarmInfo;
import com.ae.ems.entity.jbox.model.AlarmModel;
import com.ae.ems.enumerate.AlarmGradeEnum;
import com.ae.ems.enumerate.AlarmSourceEnum;
import com.ae.ems.enumerate.AlarmTypeEnum;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.ae.ems.service.util.DateUtil;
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
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AlarmInfoService {
	@Autowired
	BaseDao baseDao;
	@Autowired
	LogInfoService logInfoService;
	private final EntityManager entityManager;
	private final JPAQueryFactory factory;
	@Autowired
	MqttClientMsgBack mqttClientMsgBack;
	private static final Logger log = LoggerFactory.getLogger(LogInfoService.class);

	/**
	 * The EntityManager arrives by constructor so the query factory can be built from it; the
	 * other collaborators are field-injected.
	 */
	@Autowired
	public AlarmInfoService(EntityManager entityManager) {
		this.factory = new JPAQueryFactory(entityManager);
		this.entityManager = entityManager;
	}
	@Transactional
	public AlarmInfo add(AlarmInfo model) {
		// Any id or creation time already on the model is replaced.
		model.setId(EvString.getUUID());
		model.setCreatedTime(new Date());
		// BaseDao is pointed at this service's EntityManager before each save.
		baseDao.setEntityManager(entityManager);
		baseDao.save(model);
		return model;
	}
	
	
	
	public Map<String,Object> queryAlarm(Map<String,String> param) {			
		QAlarmInfo qAlarmInfo = QAlarmInfo.alarmInfo;
		int pageSize = 10;
		int pageIndex = 1;
		// Page size defaults to 10 and page to 1; a non-numeric value throws
		// NumberFormatException.
		if(param.containsKey("size") && !EvString.isEmpty(param.get("size"))) {
			pageSize = Integer.parseInt(param.get("size"));
		}
		if(param.containsKey("page") && !EvString.isEmpty(param.get("page"))) {
			pageIndex = Integer.parseInt(param.get("page"));
		}				
		// Starts from a not-null type check so each optional filter can be ANDed onto it; filter
		// values are parsed as floats to match the stored columns.
		Predicate predicate = qAlarmInfo.alarmType.isNotNull();			
		if(param.containsKey("alarmType") && !EvString.isEmpty(param.get("alarmType"))){										
			predicate = ExpressionUtils.and(predicate, 
											qAlarmInfo.alarmType.eq(Float.valueOf(param.get("alarmType"))));
		}	
		if(param.containsKey("alarmGrade") && !EvString.isEmpty(param.get("alarmGrade"))){										
			predicate = ExpressionUtils.and(predicate, 
											qAlarmInfo.alarmGrade.eq(Float.valueOf(param.get("alarmGrade"))));
		}
		if(param.containsKey("alarmSource") && !EvString.isEmpty(param.get("alarmSource"))){										
			predicate = ExpressionUtils.and(predicate, 
											qAlarmInfo.alarmSource.eq(Float.valueOf(param.get("alarmSource"))));
		}		
		if (!EvString.isEmpty(param.get("startTime"))) {
			Date timeStart = DateUtil.strToDate("yyyy-MM-dd", param.get("startTime"));
			predicate = ExpressionUtils.and(predicate, qAlarmInfo.alarmTime.goe(timeStart));
		}
		if (!EvString.isEmpty(param.get("endTime"))) {
			Date timeEnd = DateUtil.strToDate("yyyy-MM-dd", param.get("endTime"));
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(timeEnd);
			// Moves the end date to 23:59:59 so the loe bound takes in alarms from the whole end
			// day.
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			Date updatedDate = calendar.getTime();
			predicate = ExpressionUtils.and(predicate, qAlarmInfo.alarmTime.loe(updatedDate));
		}
		// Results are always limited to sources 1 to 6, the same set getJboxCountByLevel counts.
		predicate = ExpressionUtils.and(predicate, qAlarmInfo.alarmSource.in(1,2,3,4,5,6));
		// The projection fills only these five fields of each AlarmInfo; page 3 with size 10 gives
		// offset 20, returning the 21st to 30th newest alarms.
		JPAQuery<AlarmInfo> query = factory.selectFrom(qAlarmInfo)
				.select(Projections.bean(AlarmInfo.class,
						qAlarmInfo.alarmType,
						qAlarmInfo.alarmTime,
						qAlarmInfo.alarmSource,
						qAlarmInfo.alarmDetail,
						qAlarmInfo.alarmGrade))
				.orderBy(qAlarmInfo.alarmTime.desc()) // 按报警时间降序排序
		        .where(predicate)
		        .offset((pageIndex - 1) * pageSize)
		        .limit(pageSize);

		List<AlarmInfo> list = query.fetch();
		
		List<AlarmModel> alarmModelList = new ArrayList<>();
		for (AlarmInfo alarmInfo : list) {
		    AlarmModel alarmModel = new AlarmModel();
		    alarmModel.setAlarmTime(alarmInfo.getAlarmTime());
		    // Enum lookups use the float's string form, so a stored 1 is looked up as the key
		    // "1.0".
		    alarmModel.setAlarmType(AlarmTypeEnum.getValueByKey(alarmInfo.getAlarmType().toString()));
		    alarmModel.setAlarmGrade(AlarmGradeEnum.getValueByKey(alarmInfo.getAlarmGrade().toString()));
		    alarmModel.setAlarmSource(AlarmSourceEnum.getValueByKey(alarmInfo.getAlarmSource().toString()));
		    alarmModel.setAlarmDetail(alarmInfo.getAlarmDetail());
		    alarmModelList.add(alarmModel);
		}
		
		// The total is held as a double, not a long.
		double total = query.fetchCount();				
		Map<String,Object> result = new HashMap<String,Object>();
		result.put("page", pageIndex);
		result.put("size", pageSize);				
		result.put("data", alarmModelList);
		result.put("total", total);
		return result;
	}
	/**
	 * 根据报警等级获取对应的报警条数
	 * @param level：报警等级
	 * @return long总数量
	 */
	public long getCountByLevel(String level) {
		// The level name, e.g. Fatal, is mapped back to its grade key; an unknown name throws
		// IllegalArgumentException instead of counting nothing.
		QAlarmInfo qAlarmInfo = QAlarmInfo.alarmInfo;
		String key = AlarmGradeEnum.getKeyByValue(level); // 获取条件对应的键
		if (key == null) {
			// 处理未找到对应键的情况
			throw new IllegalArgumentException("Invalid level: " + level);
		}
		// Counts every source, unlike getJboxCountByLevel.
		Predicate predicate = qAlarmInfo.alarmGrade.eq(Float.valueOf(key));
		JPAQuery<AlarmInfo> query = factory.selectFrom(qAlarmInfo).where(predicate);
		return query.fetchCount();
	}
	
	public long getJboxCountByLevel(String level) {
		QAlarmInfo qAlarmInfo = QAlarmInfo.alarmInfo;
		String key = AlarmGradeEnum.getKeyByValue(level); // 获取条件对应的键
		if (key == null) {
			// 处理未找到对应键的情况
			throw new IllegalArgumentException("Invalid level: " + level);
		}
		// Same grade match as getCountByLevel, narrowed to sources 1 to 6.
		Predicate predicate = ExpressionUtils.and(qAlarmInfo.alarmGrade.eq(Float.valueOf(key)),qAlarmInfo.alarmSource.in(1,2,3,4,5,6));
		JPAQuery<AlarmInfo> query = factory.selectFrom(qAlarmInfo).where(predicate);
		return query.fetchCount();
	}
	
	public List<String> queryAlarmCount(Map<String,String> param) {			
		QAlarmInfo qAlarmInfo = QAlarmInfo.alarmInfo;
		Predicate predicate = qAlarmInfo.alarmGrade.isNotNull();
		JPAQuery<Float> query = factory.selectFrom(qAlarmInfo)
				.select(qAlarmInfo.alarmGrade)
				.orderBy(qAlarmInfo.alarmTime.desc()) // 按报警时间降序排序
		        .where(predicate);
		
		// Returns each stored grade, newest first, as text such as "1.0".
		return query.fetch().stream().map(String::valueOf).collect(Collectors.toList());
	}
	
	public void sendAlarmGrade() {
		long fatal = getJboxCountByLevel("Fatal");
		long warn = getJboxCountByLevel("Warn");
		long error = getJboxCountByLevel("Error");
		// Publishes counts for sources 1 to 6 only, then the all-source totals with type 1.
		mqttClientMsgBack.publishToSubscribers("{\"Fatal\":"+fatal+",\"Error\":"+error+",\"Warn\":"+warn+"}", "PNODE/Info/Alarm/web");
		sendAlarmAllGrade("1");//0：jbox；1：所有
	}
	
	public void sendAlarmAllGrade(String type) {
		long fatal = getCountByLevel("Fatal");
		long warn = getCountByLevel("Warn");
		long error = getCountByLevel("Error");
		long count = fatal+warn+error;
		// The JSON is built by hand and type goes in unquoted, so it must be numeric text to keep
		// the JSON valid; count is the sum of the three grades.
		mqttClientMsgBack.publishToSubscribers("{\"Fatal\":"+fatal+",\"Error\":"+error+",\"Warn\":"+warn+",\"type\":"+type+",\"count\":"+count+"}", "PNODE/Info/Alarm/webAll");
	}
	
	@Transactional
	public Boolean deleteDetail() {
		try {
			QAlarmInfo qAlarmInfo = QAlarmInfo.alarmInfo;
			// Bulk delete of every alarm row in one statement.
			factory.delete(qAlarmInfo).execute();
			Map<String, String> logMap = new HashMap<>();
			logMap.put("logType", "1"); // 设置日志类型为1
			logMap.put("equipmentType", "2"); // 设置设备类型为2
			logMap.put("logGrade","Info");
			logMap.put("logSource","用户操作");
			logMap.put("logDetail", "清除报警详情");
			// Records the clearing as a user-operation log entry before the totals are published
			// again.
			logInfoService.add(logInfoService.switchModel(logMap));
			sendAlarmGrade();
		} catch (Exception e) {
			log.error("Alarm delete失败: error={}", e.getMessage());
			return false;
		}
		return true;
	}

}
