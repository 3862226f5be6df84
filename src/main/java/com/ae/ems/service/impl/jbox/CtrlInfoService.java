/*
 * Turns each control-board reading into alarm records, and can also save the reading itself with a
 * fresh id and time. save defaults two relay temperatures and calls saveAlarm. saveAlarm raises
 * over-current alarms at once on a master board, then passes each measured field to determine with
 * the threshold entries from basicService. determine counts out-of-range readings per type in two
 * static maps keyed by topic, and raises an alarm through the three-argument add when a count
 * reaches the configured number. The caches are shared by every call and every instance, so counts
 * carry across readings until an alarm clears them.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.entity.jbox.CtrlInfo;
import com.ae.ems.enumerate.AlarmGradeEnum;
import com.ae.ems.enumerate.AlarmSourceEnum;
import com.ae.ems.enumerate.AlarmTypeEnum;
import com.ae.ems.service.BasicService;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CtrlInfoService {
    /**
     * A shared DAO; add points it at this service's entity manager right before each save.
     */
    @Autowired
    BaseDao baseDao;

    /**
     * Handed to baseDao on every add, so saves go through the entity manager this service was
     * built with.
     */
    private final EntityManager entityManager;
    private final JPAQueryFactory factory;
    /**
     * Supplies the threshold entries that saveAlarm reads afresh on every call.
     */
    @Autowired
    BasicService basicService;
    /**
     * Stores each alarm built by the three-argument add and sends the grade notification after it.
     */
    @Autowired
    AlarmInfoService alarmInfoService;
    /**
     * These hold per-type lists of out-of-range readings. PNCA is for topic "PNODE/0/Info/Ctrl"
     * and PNCB for any other topic. Being static, they live as long as the class, and a list is
     * removed only when its alarm fires.
     */
    private static final Map<String, List<CtrlInfo>> PNCA_INFO = new HashMap<>();
    private static final Map<String, List<CtrlInfo>> PNCB_INFO = new HashMap<>();

    /**
     * The factory and the entity manager both come from the injected entity manager, so they share
     * one persistence context.
     */
    @Autowired
    public CtrlInfoService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    /**
     * Persists a reading inside a transaction and returns the same instance.
     */
    @Transactional
    public CtrlInfo add(final CtrlInfo model) {
        // A new UUID is set on every call, so calling add twice on one model gives it a different
        // id each time.
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        // The entity manager is set right before save because baseDao is a shared field and its
        // state is not set anywhere else in this class.
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }


    /**
     * Only sets defaults and runs the alarm checks. Nothing in this method calls add, so the
     * reading itself is not persisted here.
     */
    public CtrlInfo save(CtrlInfo model) {
        // Null relay temperatures become 0 because determine unboxes them into a BigDecimal, and a
        // null would throw there. Other readings get no default.
        if (model.getT_PRLT() == null) {
            model.setT_PRLT(0f);
        }
        if (model.getT_NRLT() == null) {
            model.setT_NRLT(0f);
        }
        //告警数据修改
        saveAlarm(model);
        return model;
    }

    /**
     * 告警数据修改
     */
    public void saveAlarm(CtrlInfo model) {
        // 主机时，Port 1-4 过流生成严重告警
        if (model.getMASTER().intValue() == 1) {
            if (model.getOCP_P1().intValue() == 1) {
                add("Port_1", model, 1);
            }
            if (model.getOCP_P2().intValue() == 1) {
                add("Port_2", model, 1);
            }
            if (model.getOCP_P3().intValue() == 1) {
                add("Port_3", model, 1);
            }
            if (model.getOCP_P4().intValue() == 1) {
                add("Port_4", model, 1);
            }
        }
        //获取配置文件参数
        List<Map<String, String>> list = basicService.alarmData();
        // With no threshold entries, only the over-current checks above run.
        if (list.size() > 0) {
            // Each type keeps its own cache entry, so these checks do not affect one another. The
            // order only sets the order in which alarms are raised for one reading.
            determine("T1", model, list);
            determine("T2", model, list);
            determine("HUM", model, list);
            determine("PRE", model, list);
            determine("Pitch", model, list);
            determine("Roll", model, list);
            determine("V48", model, list);
            determine("A48", model, list);
            determine("V5", model, list);
            determine("A5", model, list);
            // Port current and unbalance are checked only on the master, and only for ports whose
            // STA flag is 1.
            if (model.getMASTER().intValue() == 1) {
                // The STA flags are unboxed as well, so on a master board they must be non-null.
                if (model.getSTA_P1().intValue() == 1) {
                    determine("A_P1", model, list);
                    determine("B_P1", model, list);
                }
                if (model.getSTA_P2().intValue() == 1) {
                    determine("A_P2", model, list);
                    determine("B_P2", model, list);
                }
                if (model.getSTA_P3().intValue() == 1) {
                    determine("A_P3", model, list);
                    determine("B_P3", model, list);
                }
                if (model.getSTA_P4().intValue() == 1) {
                    determine("A_P4", model, list);
                    determine("B_P4", model, list);
                }
            }
            // These four checks, like the ones before the master test, run for master and
            // non-master boards alike.
            determine("T_10W", model, list);
            determine("T_30W", model, list);
            determine("T_PRLT", model, list);
            determine("T_NRLT", model, list);
        }
    }

    /**
     * 判断Ctrl类型的值是否在阀值范围之外
     */
    public void determine(String type, CtrlInfo model, List<Map<String, String>> list) {
        // Port current thresholds match type "Port_N" with name "端口电流". All other types match
        // "Ctrl_" + type, e.g. "T1" matches "Ctrl_T1". Every entry needs a non-null "type", or the
        // filter throws.
        List<Map<String, String>> rules;
        if (type.equals("A_P1")) {
            // Port current needs both the port type and the name to match. Port unbalance (B_P1 to
            // B_P4) falls through to the "Ctrl_" + type rule below.
            rules = list.stream().filter(f -> f.get("type").equals("Port_1") && "端口电流".equals(f.get("name"))).collect(Collectors.toList());
        } else if (type.equals("A_P2")) {
            rules = list.stream().filter(f -> f.get("type").equals("Port_2") && "端口电流".equals(f.get("name"))).collect(Collectors.toList());
        } else if (type.equals("A_P3")) {
            rules = list.stream().filter(f -> f.get("type").equals("Port_3") && "端口电流".equals(f.get("name"))).collect(Collectors.toList());
        } else if (type.equals("A_P4")) {
            rules = list.stream().filter(f -> f.get("type").equals("Port_4") && "端口电流".equals(f.get("name"))).collect(Collectors.toList());
        } else {
            rules = list.stream().filter(f -> f.get("type").equals("Ctrl_" + type)).collect(Collectors.toList());
        }
        // -1 means no rule matched. Such a type is neither cached nor counted, and the alarm test
        // below is skipped.
        int time = -1;
        if (rules.size() > 0) {
            // Only the first matching entry is used. Its "time", "minValue" and "maxValue" must be
            // numeric strings, or parsing throws.
            time = Integer.valueOf(rules.get(0).get("time"));
            BigDecimal minValue = new BigDecimal(rules.get(0).get("minValue"));
            BigDecimal maxValue = new BigDecimal(rules.get(0).get("maxValue"));
            // Stays 0 for a type that has no branch below, so such a type is judged as if it read
            // 0.
            BigDecimal value = new BigDecimal(0);
            if ("T1".equals(type)) {
                // The float is widened to double and rounded half-up to two decimals, e.g. 25.125f
                // becomes 25.13.
                value = new BigDecimal(model.getT1()).setScale(2, RoundingMode.HALF_UP);
            } else if ("T2".equals(type)) {
                value = new BigDecimal(model.getT2()).setScale(2, RoundingMode.HALF_UP);
            } else if ("HUM".equals(type)) {
                value = new BigDecimal(model.getHUM()).setScale(2, RoundingMode.HALF_UP);
            } else if ("PRE".equals(type)) {
                value = new BigDecimal(model.getPRE()).setScale(2, RoundingMode.HALF_UP);
            } else if ("Pitch".equals(type)) {
                value = new BigDecimal(model.getPitch()).setScale(2, RoundingMode.HALF_UP);
            } else if ("Roll".equals(type)) {
                value = new BigDecimal(model.getRoll()).setScale(2, RoundingMode.HALF_UP);
            } else if ("V48".equals(type)) {
                value = new BigDecimal(model.getV48()).setScale(2, RoundingMode.HALF_UP);
            } else if ("A48".equals(type)) {
                value = new BigDecimal(model.getA48()).setScale(2, RoundingMode.HALF_UP);
            } else if ("B_P1".equals(type)) {
                value = new BigDecimal(model.getB_P1()).setScale(2, RoundingMode.HALF_UP);
            } else if ("B_P2".equals(type)) {
                value = new BigDecimal(model.getB_P2()).setScale(2, RoundingMode.HALF_UP);
            } else if ("B_P3".equals(type)) {
                value = new BigDecimal(model.getB_P3()).setScale(2, RoundingMode.HALF_UP);
            } else if ("B_P4".equals(type)) {
                value = new BigDecimal(model.getB_P4()).setScale(2, RoundingMode.HALF_UP);
            } else if ("V5".equals(type)) {
                value = new BigDecimal(model.getV5()).setScale(2, RoundingMode.HALF_UP);
            } else if ("A5".equals(type)) {
                value = new BigDecimal(model.getA5()).setScale(2, RoundingMode.HALF_UP);
            } else if ("A_P1".equals(type)) {
                value = new BigDecimal(model.getA_P1()).setScale(2, RoundingMode.HALF_UP);
            } else if ("A_P2".equals(type)) {
                value = new BigDecimal(model.getA_P2()).setScale(2, RoundingMode.HALF_UP);
            } else if ("A_P3".equals(type)) {
                value = new BigDecimal(model.getA_P3()).setScale(2, RoundingMode.HALF_UP);
            } else if ("A_P4".equals(type)) {
                value = new BigDecimal(model.getA_P4()).setScale(2, RoundingMode.HALF_UP);
            } else if ("T_10W".equals(type)) {
                value = new BigDecimal(model.getT_10W()).setScale(2, RoundingMode.HALF_UP);
            } else if ("T_30W".equals(type)) {
                value = new BigDecimal(model.getT_30W()).setScale(2, RoundingMode.HALF_UP);
            } else if ("T_PRLT".equals(type)) {
                value = new BigDecimal(model.getT_PRLT()).setScale(2, RoundingMode.HALF_UP);
            } else if ("T_NRLT".equals(type)) {
                value = new BigDecimal(model.getT_NRLT()).setScale(2, RoundingMode.HALF_UP);
            }
            // Both bounds are inclusive, so a value equal to minValue or maxValue counts as in
            // range.
            if (value.compareTo(minValue) < 0 || value.compareTo(maxValue) > 0) {
                // Example: with minValue 0, maxValue 50 and T1 reading 60.0 from topic
                // "PNODE/0/Info/Ctrl", the reading is appended to PNCA_INFO under "T1". A null
                // topic goes to PNCB_INFO.
                if ("PNODE/0/Info/Ctrl".equals(model.getTopic())) {
                    // In-range readings do not shorten the list, so out-of-range readings
                    // accumulate until the alarm fires.
                    if (PNCA_INFO.containsKey(type)) {
                        PNCA_INFO.get(type).add(model);
                    } else {
                        List<CtrlInfo> newList = new ArrayList<>();
                        newList.add(model);
                        PNCA_INFO.put(type, newList);
                    }
                } else {
                    if (PNCB_INFO.containsKey(type)) {
                        PNCB_INFO.get(type).add(model);
                    } else {
                        List<CtrlInfo> newList = new ArrayList<>();
                        newList.add(model);
                        PNCB_INFO.put(type, newList);
                    }
                }
            }
        }
        // 根据PNCA或PNCB通道缓存数据次数达到配置次数，生成告警记录
        if (time != -1) {
            // The count test reads both sources, but only the list chosen by this model's topic is
            // removed.
            if ((PNCA_INFO.get(type) != null ? PNCA_INFO.get(type).size() : 0) == time
                    || (PNCB_INFO.get(type) != null ? PNCB_INFO.get(type).size() : 0) == time) {
                // The alarm describes the current model's reading and topic, even when the count
                // that matched came from the other source's list.
                add(type, model, 2);
                if ("PNODE/0/Info/Ctrl".equals(model.getTopic())) {
                    PNCA_INFO.remove(type);
                } else {
                    PNCB_INFO.remove(type);
                }
            }
        }
    }

    /**
     * 告警入库
     */
    public void add(String portType, CtrlInfo model, int type) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setAlarmTime(new Date());
        // getKeyByValue looks up a key by its name. requireNonNull throws NullPointerException if
        // the name is not found, and Float.valueOf turns the key into the stored number.
        alarmInfo.setAlarmType(Float.valueOf(Objects.requireNonNull(AlarmTypeEnum.getKeyByValue("ValueAlarm"))));
        // Type 1 comes from the over-current checks and type 2 from determine. Any other value
        // leaves grade, source and detail unset, but the alarm is still stored and notified.
        if (type == 1) {
            alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Fatal"))));
            // The source is PNCA for topic "PNODE/0/Info/Ctrl" and PNCB otherwise.
            alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull("PNODE/0/Info/Ctrl".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA") : AlarmSourceEnum.getKeyByValue("PNCB"))));
            alarmInfo.setAlarmDetail(portType + "-过流告警");
        }
        if (type == 2) {
            // Threshold alarms get grade "Error", one step apart from the "Fatal" grade used for
            // over-current alarms.
            alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Error"))));
            alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull("PNODE/0/Info/Ctrl".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA") : AlarmSourceEnum.getKeyByValue("PNCB"))));
            // The detail shows the raw reading, not the two-decimal value that was compared.
            if ("T1".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板温度SH:" + model.getT1());
            } else if ("T2".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板温度T:" + model.getT2());
            } else if ("HUM".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板湿度:" + model.getHUM());
            } else if ("PRE".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板压力:" + model.getPRE());
            } else if ("Pitch".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板俯仰角:" + model.getPitch());
            } else if ("Roll".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板翻滚角:" + model.getRoll());
            } else if ("V48".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板48V电源电压:" + model.getV48());
            } else if ("A48".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板48V电源电流:" + model.getA48());
            } else if ("B_P1".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_1-不平衡电流:" + model.getB_P1());
            } else if ("B_P2".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_2-不平衡电流:" + model.getB_P2());
            } else if ("B_P3".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_3-不平衡电流:" + model.getB_P3());
            } else if ("B_P4".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_4-不平衡电流:" + model.getB_P4());
            } else if ("V5".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板5V电源电压:" + model.getV5());
            } else if ("A5".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板5V电源电流:" + model.getA5());
            } else if ("A_P1".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_1-端口电流:" + model.getA_P1());
            } else if ("A_P2".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_2-端口电流:" + model.getA_P2());
            } else if ("A_P3".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_3-端口电流:" + model.getA_P3());
            } else if ("A_P4".equals(portType)) {
                alarmInfo.setAlarmDetail("Port_4-端口电流:" + model.getA_P4());
            } else if ("T_10W".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板10WDCDC模块温度:" + model.getT_10W());
            } else if ("T_30W".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板30WDCDC模块温度:" + model.getT_30W());
            } else if ("T_PRLT".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板继电器P温度:" + model.getT_PRLT());
            } else if ("T_NRLT".equals(portType)) {
                alarmInfo.setAlarmDetail("控制板继电器N温度:" + model.getT_NRLT());
            }
        }
        // Each alarm is saved and then followed by its own grade notification, so one save can
        // send several.
        alarmInfoService.add(alarmInfo);
        // The notification is sent only after the save call returns, so if the save throws, no
        // notification is sent.
        alarmInfoService.sendAlarmGrade();
    }
}
