/*
 * Checks power-board readings against configured limits and turns them into alarm records; it can
 * also persist a reading. saveAlarm is the entry point. It raises an immediate fatal alarm when
 * the 12V overcurrent flag is set. Then, when alarm rules exist, it runs determine for the ports
 * (Port_5 only while STA_12V is true) and determineBoardReading for fourteen board readings. Both
 * checkers keep static per-type lists of out-of-range readings, split by source: topic
 * PNODE/0/Info/POWER goes to the PNCA maps and any other topic to PNCB. When a list's size reaches
 * the rule's time, add(String, PowerInfo, int) stores an AlarmInfo and that list is dropped.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.entity.jbox.PowerInfo;
import com.ae.ems.enumerate.AlarmGradeEnum;
import com.ae.ems.enumerate.AlarmSourceEnum;
import com.ae.ems.enumerate.AlarmTypeEnum;
import com.ae.ems.service.BasicService;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.solvono.common.tools.EvString;
import com.solvono.data.dao.BaseDao;
import com.querydsl.jpa.impl.JPAQueryFactory;

import java.math.BigDecimal;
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
public class PowerInfoService {

    /**
     * Out-of-range port voltage readings from the PNCA source, keyed by port type such as Port_1;
     * only the list size is read, as a count. Being static, the counts live across calls and are
     * shared by every instance.
     */
    private final static Map<String, List<PowerInfo>> PNCA_V = new HashMap<>();

    /**
     * PNCA port-current readings; only Port_5 is ever used as a key, since current is checked for
     * that port alone.
     */
    private final static Map<String, List<PowerInfo>> PNCA_A = new HashMap<>();

    /**
     * PNCB counterpart of PNCA_V, filled by readings whose topic is not PNODE/0/Info/POWER.
     */
    private final static Map<String, List<PowerInfo>> PNCB_V = new HashMap<>();

    /**
     * PNCB counterpart of PNCA_A, again keyed only by Port_5.
     */
    private final static Map<String, List<PowerInfo>> PNCB_A = new HashMap<>();

    /**
     * Out-of-range board readings from PNCA, keyed by reading name such as T1 or HUM. Unlike the
     * port maps, readings from the other source never clear these; an entry goes away only when
     * its alarm fires.
     */
    private final static Map<String, List<PowerInfo>> PNCA_INFO = new HashMap<>();

    /**
     * PNCB counterpart of PNCA_INFO.
     */
    private final static Map<String, List<PowerInfo>> PNCB_INFO = new HashMap<>();

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    @Autowired
    AlarmInfoService alarmInfoService;

    @Autowired
    BasicService basicService;
    @Autowired
    BaseDao baseDao;

    private final EntityManager entityManager;
    private final JPAQueryFactory factory;


    /**
     * Keeps the injected EntityManager so that add can hand it to baseDao before every save.
     */
    @Autowired
    public PowerInfoService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    /**
     * Stores a reading as a new row. It assigns a fresh UUID id and creation time, overwriting any
     * the caller set, then points the shared baseDao at this service's EntityManager before
     * saving, all inside one transaction.
     */
    @Transactional
    public PowerInfo add(PowerInfo model) {
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }


    /**
     * Runs only the alarm checks and does not call add, so this method writes no row for the
     * reading.
     */
    public PowerInfo save(PowerInfo model) {

        saveAlarm(model);

        return model;
    }

    public void saveAlarm(PowerInfo model) {
        // The overcurrent flag bypasses counting: each reading with OCP_12V true raises a fatal
        // Port_5 alarm at once, whether or not any rules are loaded.
        if (null != model.getOCP_12V() && model.getOCP_12V()) {
            add("Port_5", model, 1);
        }

        // Rules are reloaded for every reading. Each entry is a string map read for the keys type,
        // name, time, minValue and maxValue. With an empty list, no limit checks run at all.
        List<Map<String, String>> list = basicService.alarmData();
        if (list.size() > 0) {
            determine("Port_1", model, list);
            determine("Port_2", model, list);
            determine("Port_3", model, list);
            determine("Port_4", model, list);
            // When the 12V status flag is false, determine is not called for Port_5, so its counts
            // are neither updated nor checked for this reading.
            if (model.getSTA_12V()) {
                determine("Port_5", model, list);
            }

            // 电源板环境温度1 告警
            determineBoardReading("T1", model, list);
            // 电源板环境温度2 告警
            determineBoardReading("T2", model, list);
            // 电源板湿度 告警
            determineBoardReading("HUM", model, list);
            // 电源板压力 告警
            determineBoardReading("PRE", model, list);
            // 电源板俯仰角 告警
            determineBoardReading("Pitch", model, list);
            // 电源板翻滚角 告警
            determineBoardReading("Roll", model, list);
            // 电源板5V电源电压 告警
            determineBoardReading("V5", model, list);
            // 电源板5V电源电流 告警
            determineBoardReading("A5", model, list);
            // 电源板48V电源电流 告警
            determineBoardReading("A48", model, list);

            // 电源板10W DCDC模块温度 告警
            determineBoardReading("T_10W", model, list);
            // 电源板30W DCDC模块温度 告警
            determineBoardReading("T_30W", model, list);
            // 电源板48V电源模块1温度 告警
            determineBoardReading("T1_Vicor48V", model, list);
            // 电源板48V电源模块2温度 告警
            determineBoardReading("T2_Vicor48V", model, list);
            // 电源板12V电源模块 告警
            determineBoardReading("T_Vicor12V", model, list);
        }

    }

    /**
     * Counts out-of-range port readings: voltage for every port, current for Port_5 only. When a
     * count reaches the rule's time, one alarm is raised and the count restarts. Example: with time
     * 3, the third out-of-range reading raises the alarm.
     */
    public void determine(String type, PowerInfo model, List<Map<String, String>> list) {

        // Each call first empties both maps of the other source, for every port type. A reading
        // from one source therefore resets all of the other's pending voltage and current counts.
        // Example: PNCA has counted two bad Port_1 voltages; one PNCB reading arrives and PNCA
        // starts again from zero.
        if ("PNODE/0/Info/POWER".equals(model.getTopic())) {
            PNCB_V.clear();
            PNCB_A.clear();
        } else {
            PNCA_V.clear();
            PNCA_A.clear();
        }

        // The names select voltage (端口电压) and current (端口电流) rules, and only the first match in
        // each list is used below. An entry without a type key throws here.
        List<Map<String, String>> voltageRules = list.stream().filter(f -> f.get("type").equals(type) && "端口电压".equals(f.get("name"))).collect(Collectors.toList());
        List<Map<String, String>> currentRules = list.stream().filter(f -> f.get("type").equals(type) && "端口电流".equals(f.get("name"))).collect(Collectors.toList());

        // 电压
        int timeV = -1;
        // A value of -1 means no rule applies, which skips the matching firing check below.
        int timeA = -1;

        if (voltageRules.size() > 0) {

            // The time, minValue and maxValue entries must be numeric strings; Integer.valueOf and
            // the BigDecimal constructor throw on anything else.
            timeV = Integer.valueOf(voltageRules.get(0).get("time"));
            BigDecimal minValue = new BigDecimal(voltageRules.get(0).get("minValue"));
            BigDecimal maxValue = new BigDecimal(voltageRules.get(0).get("maxValue"));

            BigDecimal value = new BigDecimal(0);
            // Ports 1 to 4 all read the same V375 value, so they differ only by their rules;
            // Port_5 reads V12. Rounding to two places happens before the comparison: 50.004
            // becomes 50.00 and is not above a max of 50, while 50.006 becomes 50.01 and is.
            if ("Port_1".equals(type)) {
                value = new BigDecimal(model.getV375()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_2".equals(type)) {
                value = new BigDecimal(model.getV375()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_3".equals(type)) {
                value = new BigDecimal(model.getV375()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_4".equals(type)) {
                value = new BigDecimal(model.getV375()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_5".equals(type)) {
                value = new BigDecimal(model.getV12()).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            // A value equal to minValue or maxValue counts as in range. In-range readings do not
            // reset the count, so bad readings from one source need not be consecutive.
            if (value.compareTo(minValue) < 0 || value.compareTo(maxValue) > 0) {
                if ("PNODE/0/Info/POWER".equals(model.getTopic())) {
                    if (PNCA_V.containsKey(type)) {
                        PNCA_V.get(type).add(model);
                    } else {
                        List<PowerInfo> list1 = new ArrayList<>();
                        list1.add(model);
                        PNCA_V.put(type, list1);
                    }
                } else {
                    if (PNCB_V.containsKey(type)) {
                        PNCB_V.get(type).add(model);
                    } else {
                        List<PowerInfo> list1 = new ArrayList<>();
                        list1.add(model);
                        PNCB_V.put(type, list1);
                    }
                }
            }
        }

        // Fires when either source's count reaches time, also after time was lowered below it.
        // With time 0 an empty count matches, so every call raises an alarm.
        if (timeV != -1 && (
                (PNCA_V.get(type) != null ? PNCA_V.get(type).size() : 0) >= timeV ||
                        (PNCB_V.get(type) != null ? PNCB_V.get(type).size() : 0) >= timeV)) {
            // 存入告警记录
            add(type, model, 2);
            // Only the calling source's list is dropped, which restarts its count at zero.
            if ("PNODE/0/Info/POWER".equals(model.getTopic())) {
                PNCA_V.remove(type);
            } else {
                PNCB_V.remove(type);
            }
        }

        // Current is checked for Port_5 only. For any other port timeA stays -1, so the current
        // firing check is skipped even when a current rule exists.
        if (currentRules.size() > 0 && "Port_5".equals(type)) {
            // 电流
            timeA = Integer.valueOf(currentRules.get(0).get("time"));
            BigDecimal minValue = new BigDecimal(currentRules.get(0).get("minValue"));
            BigDecimal maxValue = new BigDecimal(currentRules.get(0).get("maxValue"));

            // A12 is rounded to two places the same way as the voltages before the range test.
            BigDecimal value = new BigDecimal(model.getA12()).setScale(2, BigDecimal.ROUND_HALF_UP);

            if (value.compareTo(minValue) < 0 || value.compareTo(maxValue) > 0) {
                if ("PNODE/0/Info/POWER".equals(model.getTopic())) {
                    if (PNCA_A.containsKey(type)) {
                        PNCA_A.get(type).add(model);
                    } else {
                        List<PowerInfo> list1 = new ArrayList<>();
                        list1.add(model);
                        PNCA_A.put(type, list1);
                    }
                } else {
                    if (PNCB_A.containsKey(type)) {
                        PNCB_A.get(type).add(model);
                    } else {
                        List<PowerInfo> list1 = new ArrayList<>();
                        list1.add(model);
                        PNCB_A.put(type, list1);
                    }
                }
            }
        }

        // Same rule as voltage, raising alarm code 3.
        if (timeA != -1 && (
                (PNCA_A.get(type) != null ? PNCA_A.get(type).size() : 0) >= timeA ||
                        (PNCB_A.get(type) != null ? PNCB_A.get(type).size() : 0) >= timeA)) {
            // 存入告警记录
            add(type, model, 3);
            if ("PNODE/0/Info/POWER".equals(model.getTopic())) {
                PNCA_A.remove(type);
            } else {
                PNCB_A.remove(type);
            }
        }

    }


    /**
     * Uses the same counting scheme as determine for one board reading. Rules are matched by type
     * Power_ plus the reading name (for example Power_T1), whatever their name key holds, and the
     * counts go to the INFO maps.
     */
    public void determineBoardReading(String type, PowerInfo model, List<Map<String, String>> list) {

        List<Map<String, String>> rules = list.stream().filter(f -> f.get("type").equals("Power_" + type)).collect(Collectors.toList());
        int time = -1;
        if (rules.size() > 0) {
            time = Integer.valueOf(rules.get(0).get("time"));
            BigDecimal minValue = new BigDecimal(rules.get(0).get("minValue"));
            BigDecimal maxValue = new BigDecimal(rules.get(0).get("maxValue"));

            // An unrecognised type leaves value at 0, and that 0 is then tested against the rule's
            // range.
            BigDecimal value = new BigDecimal(0);
            if ("T1".equals(type)) {
                value = new BigDecimal(model.getT1()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("T2".equals(type)) {
                value = new BigDecimal(model.getT2()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("HUM".equals(type)) {
                value = new BigDecimal(model.getHum()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("PRE".equals(type)) {
                value = new BigDecimal(model.getPre()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Pitch".equals(type)) {
                // 电源板俯仰角 告警
                value = new BigDecimal(model.getPitch()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Roll".equals(type)) {
                // 电源板翻滚角 告警
                value = new BigDecimal(model.getRoll()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("A48".equals(type)) {
                // 电源板48V电源电流 告警
                value = new BigDecimal(model.getA48()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("V5".equals(type)) {
                // 电源板5V电源电压 告警
                value = new BigDecimal(model.getV5()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("A5".equals(type)) {
                // 电源板5V电源电流 告警
                value = new BigDecimal(model.getA5()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("T_10W".equals(type)) {
                // 电源板10W DCDC模块温度 告警
                value = new BigDecimal(model.getT_10W()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("T_30W".equals(type)) {
                // 电源板30W DCDC模块温度 告警
                value = new BigDecimal(model.getT_30W()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("T1_Vicor48V".equals(type)) {
                // 电源板48V电源模块1温度 告警
                value = new BigDecimal(model.getT1_Vicor48V()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("T2_Vicor48V".equals(type)) {
                // 电源板48V电源模块2温度 告警
                value = new BigDecimal(model.getT2_Vicor48V()).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("T_Vicor12V".equals(type)) {
                // 电源板12V电源模块 告警
                value = new BigDecimal(model.getT_Vicor12V()).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            // A value equal to a bound counts as in range; the rounding in the example under
            // determine applies here too.
            if (value.compareTo(minValue) < 0 || value.compareTo(maxValue) > 0) {
                if ("PNODE/0/Info/POWER".equals(model.getTopic())) {
                    if (PNCA_INFO.containsKey(type)) {
                        PNCA_INFO.get(type).add(model);
                    } else {
                        List<PowerInfo> list2 = new ArrayList<>();
                        list2.add(model);
                        PNCA_INFO.put(type, list2);
                    }
                } else {
                    if (PNCB_INFO.containsKey(type)) {
                        PNCB_INFO.get(type).add(model);
                    } else {
                        List<PowerInfo> list2 = new ArrayList<>();
                        list2.add(model);
                        PNCB_INFO.put(type, list2);
                    }
                }
            }
        }

        // A count at or above time fires. Time 0 matches an empty count and raises an alarm on every call.
        if (time != -1 && (
                (PNCA_INFO.get(type) != null ? PNCA_INFO.get(type).size() : 0) >= time ||
                        (PNCB_INFO.get(type) != null ? PNCB_INFO.get(type).size() : 0) >= time)) {
            // 存入告警记录
            add(type, model, 4);
            // Only the calling source's entry is removed; the other source's list is left as it
            // is.
            if ("PNODE/0/Info/POWER".equals(model.getTopic())) {
                PNCA_INFO.remove(type);
            } else {
                PNCB_INFO.remove(type);
            }
        }

    }

    /**
     * Builds and stores one alarm. The type code selects grade and detail: 1 fatal overcurrent, 2
     * port voltage, 3 port current, 4 board reading; codes 2 to 4 get grade Error. The source is
     * PNCA for topic PNODE/0/Info/POWER and PNCB otherwise. The detail quotes the current
     * reading's raw value, not the rounded one. requireNonNull throws if an enum lookup finds no
     * key.
     */
    public void add(String portType, PowerInfo model, int type) {
        AlarmInfo alarmInfo = new AlarmInfo();
        alarmInfo.setAlarmTime(new Date());
        // Every code gets alarm type ValueAlarm, with the enum key converted to a Float.
        alarmInfo.setAlarmType(Float.valueOf(Objects.requireNonNull(AlarmTypeEnum.getKeyByValue("ValueAlarm"))));
        if (type == 1) {
            alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Fatal"))));
            alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(("PNODE/0/Info/POWER".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA") : AlarmSourceEnum.getKeyByValue("PNCB")))));
            alarmInfo.setAlarmDetail(portType + "-过流告警");
        } else if (type == 2) {
            alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Error"))));
            alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(("PNODE/0/Info/POWER".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA") : AlarmSourceEnum.getKeyByValue("PNCB")))));
            if ("Port_1".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-端口电压:" + model.getV375());
            } else if ("Port_2".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-端口电压:" + model.getV375());
            } else if ("Port_3".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-端口电压:" + model.getV375());
            } else if ("Port_4".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-端口电压:" + model.getV375());
            } else if ("Port_5".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-端口电压:" + model.getV12());
            }
        } else if (type == 3) {
            alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Error"))));
            alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(("PNODE/0/Info/POWER".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA") : AlarmSourceEnum.getKeyByValue("PNCB")))));
            // For code 3 with any port other than Port_5, no detail is set.
            if ("Port_5".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-端口电流:" + model.getA12());
            }
        } else if (type == 4) {
            alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Error"))));
            alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull(("PNODE/0/Info/POWER".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA") : AlarmSourceEnum.getKeyByValue("PNCB")))));
            if ("T1".equals(portType)) {
                alarmInfo.setAlarmDetail("电源板环境温度1:" + model.getT1());
            } else if ("T2".equals(portType)) {
                alarmInfo.setAlarmDetail("电源板环境温度2:" + model.getT2());
            } else if ("HUM".equals(portType)) {
                alarmInfo.setAlarmDetail("电源板湿度:" + model.getHum());
            } else if ("PRE".equals(portType)) {
                alarmInfo.setAlarmDetail("电源板压力:" + model.getPre());
            } else if ("Pitch".equals(portType)) {
                // 电源板俯仰角 告警
                alarmInfo.setAlarmDetail("电源板俯仰角:" + model.getPitch());
            } else if ("Roll".equals(portType)) {
                // 电源板翻滚角 告警
                alarmInfo.setAlarmDetail("电源板翻滚角:" + model.getRoll());
            } else if ("A48".equals(portType)) {
                // 电源板48V电源电流 告警
                alarmInfo.setAlarmDetail("电源板48V电压输出电流:" + model.getA48());
            } else if ("V5".equals(portType)) {
                // 电源板5V电源电压 告警
                alarmInfo.setAlarmDetail("电源板5V电源电压:" + model.getV5());
            } else if ("A5".equals(portType)) {
                // 电源板5V电源电流 告警
                alarmInfo.setAlarmDetail("电源板5V电源电流:" + model.getA5());
            } else if ("T_10W".equals(portType)) {
                // 电源板10W DCDC模块温度 告警
                alarmInfo.setAlarmDetail("电源板10WDCDC模块温度:" + model.getT_10W());
            } else if ("T_30W".equals(portType)) {
                // 电源板30W DCDC模块温度 告警
                alarmInfo.setAlarmDetail("电源板30WDCDC模块温度:" + model.getT_30W());
            } else if ("T1_Vicor48V".equals(portType)) {
                // 电源板48V电源模块1温度 告警
                alarmInfo.setAlarmDetail("电源板48V电源模块1温度:" + model.getT1_Vicor48V());
            } else if ("T2_Vicor48V".equals(portType)) {
                // 电源板48V电源模块2温度 告警
                alarmInfo.setAlarmDetail("电源板48V电源模块2温度:" + model.getT2_Vicor48V());
            } else if ("T_Vicor12V".equals(portType)) {
                // 电源板12V电源模块 告警
                alarmInfo.setAlarmDetail("电源板12V电源模块温度:" + model.getT_Vicor12V());
            }
        }

        // Each alarm makes its own sendAlarmGrade call, so a reading that raises several alarms
        // calls it several times.
        alarmInfoService.add(alarmInfo);
        alarmInfoService.sendAlarmGrade();
    }

}
