/*
 * Checks ground-fault detection readings against configured alarm rules, and raises an alarm when
 * a port has been out of range for a set number of readings. save hands a reading to saveAlarm.
 * saveAlarm turns the four raw voltages into high-side and low-side resistance values for the 12V
 * and 375V circuits, using offsets and a constant from the basic configuration, then runs
 * determine for Port_1 through Port_5. determine counts out-of-range readings per port in four
 * static maps, split by source topic and by high or low side. When a count reaches the rule's
 * time, determine calls the alarm-building add and drops that count.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.AlarmInfo;
import com.ae.ems.entity.jbox.GfdInfo;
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
public class GfdInfoService {

    /**
     * Holds the out-of-range GfdInfo readings per port name for the high side of readings whose
     * topic is PNODE/0/Info/GFD. PNCA_L holds the low side, and PNCB_H and PNCB_L do the same for
     * any other topic. Because these maps are static, the counts last across calls and are shared
     * by every instance, and nothing here synchronizes access to them.
     */
    private final static Map<String, List<GfdInfo>> PNCA_H = new HashMap<>();
    private final static Map<String, List<GfdInfo>> PNCA_L = new HashMap<>();
    private final static Map<String, List<GfdInfo>> PNCB_H = new HashMap<>();
    private final static Map<String, List<GfdInfo>> PNCB_L = new HashMap<>();

    @Autowired
    BasicService                   basicService;
    @Autowired
    AlarmInfoService               alarmInfoService;
    private final JPAQueryFactory  factory;
    private final EntityManager    entityManager;
    @Autowired
    BaseDao baseDao;

    /**
     * Builds the query factory from the injected EntityManager; the other collaborators are
     * field-injected after construction.
     */
    @Autowired
    public GfdInfoService(EntityManager entityManager) {
        this.factory = new JPAQueryFactory(entityManager);
        this.entityManager = entityManager;
    }

    /**
     * Stores a new record: any id already on the model is replaced with a fresh UUID and the
     * creation time is set to now, and baseDao is given this service's EntityManager before each
     * save.
     */
    @Transactional
    public GfdInfo add(GfdInfo model) {
        model.setId(EvString.getUUID());
        model.setCreatedTime(new Date());
        baseDao.setEntityManager(entityManager);
        baseDao.save(model);
        return model;
    }

    /**
     * Runs only the alarm check and returns the same object; nothing in this path calls the
     * persisting add.
     */
    public GfdInfo save(GfdInfo model) {
        saveAlarm(model);
        return model;
    }

    /**
     * 功能 - 接地阻值的告警
     *
     * @param model
     */
    public void saveAlarm(GfdInfo model) {
        //获取配置文件数据
        List<Map<String, String>> list = basicService.alarmData();
        // The basic data must hold numeric strings for V12_GFD_H_off, V12_GFD_L_off, V12_GFD_Const
        // and the matching V375 keys, and the four raw readings must be non-null; otherwise
        // building a BigDecimal from them throws.
        Map<String, String> map = basicService.getBasicData();
        //12V  Rh
        BigDecimal rh12v = BigDecimal.valueOf(0.01)
                .multiply(BigDecimal.valueOf(12))
                .divide((BigDecimal.valueOf(2.048)
                        .subtract(new BigDecimal(model.getGFD_H_12V()
                                .toString())
                                .add(new BigDecimal(map.get("V12_GFD_H_off")))))
                        .abs(),
                        6, RoundingMode.HALF_UP)
                .subtract(new BigDecimal(map.get("V12_GFD_Const"))
                        .multiply(BigDecimal.valueOf(2.048)
                                .subtract(new BigDecimal(model.getGFD_L_12V()
                                        .toString())
                                        .add(new BigDecimal(map.get("V12_GFD_L_off"))))
                                .divide(new BigDecimal(model.getGFD_H_12V()
                                        .toString())
                                        .add(new BigDecimal(map.get("V12_GFD_H_off"))
                                                .subtract(BigDecimal.valueOf(2.048))),
                                        6, RoundingMode.HALF_EVEN).abs()))
                .subtract(new BigDecimal(map.get("V12_GFD_Const")));

        //12V  Rl
        BigDecimal rl12v = BigDecimal.valueOf(0.01)
                .multiply(BigDecimal.valueOf(12))
                .divide((BigDecimal.valueOf(2.048)
                        .subtract(new BigDecimal(model.getGFD_L_12V()
                                .toString())
                                .add(new BigDecimal(map.get("V12_GFD_L_off")))))
                        .abs(),
                        6, RoundingMode.HALF_UP)
                .subtract(new BigDecimal(map.get("V12_GFD_Const"))
                        .multiply((new BigDecimal(model.getGFD_H_12V()
                                .toString())
                                .add(new BigDecimal(map.get("V12_GFD_H_off")))
                                .subtract(BigDecimal.valueOf(2.048)))
                                .divide(BigDecimal.valueOf(2.048)
                                        .subtract(new BigDecimal(model.getGFD_L_12V()
                                                .toString())
                                                .add(new BigDecimal(map.get("V12_GFD_L_off")))), 6, RoundingMode.HALF_EVEN)
                                .abs()))
                .subtract(new BigDecimal(map.get("V12_GFD_Const")));

        //375V  Rh
        BigDecimal rh375v = BigDecimal.valueOf(0.01)
                .multiply(BigDecimal.valueOf(375))
                .divide((BigDecimal.valueOf(2.048)
                        .subtract(new BigDecimal(model.getGFD_H_375V()
                                .toString())
                                .add(new BigDecimal(map.get("V375_GFD_H_off")))))
                        .abs(),
                        6, RoundingMode.HALF_UP)
                .subtract(new BigDecimal(map.get("V375_GFD_Const"))
                        .multiply(BigDecimal.valueOf(2.048)
                                .subtract(new BigDecimal(model.getGFD_L_375V()
                                        .toString())
                                        .add(new BigDecimal(map.get("V375_GFD_L_off"))))
                                .divide(new BigDecimal(model.getGFD_H_375V()
                                        .toString())
                                        .add(new BigDecimal(map.get("V375_GFD_H_off"))
                                                .subtract(BigDecimal.valueOf(2.048))),
                                        6, RoundingMode.HALF_EVEN)
                                .abs()))
                .subtract(new BigDecimal(map.get("V375_GFD_Const")));

        //375V  Rl
        BigDecimal rl375v = BigDecimal.valueOf(0.01)
                .multiply(BigDecimal.valueOf(375))
                .divide((BigDecimal.valueOf(2.048)
                        .subtract(new BigDecimal(model.getGFD_L_375V()
                                .toString())
                                .add(new BigDecimal(map.get("V375_GFD_L_off")))))
                        .abs(),
                        6, RoundingMode.HALF_UP)
                .subtract(new BigDecimal(map.get("V375_GFD_Const"))
                        .multiply(new BigDecimal(model.getGFD_H_375V()
                                .toString())
                                .add(new BigDecimal(map.get("V375_GFD_H_off")))
                                .subtract(BigDecimal.valueOf(2.048))
                                .divide(BigDecimal.valueOf(2.048)
                                        .subtract(new BigDecimal(model.getGFD_L_375V()
                                                .toString())
                                                .add(new BigDecimal(map.get("V375_GFD_L_off")))), 6, RoundingMode.HALF_EVEN)
                                .abs()))
                .subtract(new BigDecimal(map.get("V375_GFD_Const")));

        //5个端口  Port_1 ~ Port_5
        Map<String, Object> contentMap = new HashMap<>();
        // Each resistance is 0.01 times the circuit voltage, divided by the distance of its own
        // offset-corrected reading from 2.048, minus the constant times the absolute ratio of the
        // two sides' distances, minus the constant again; quotients are kept to six places.
        // Example: 12V high and low readings of 1.448, zero offsets and constant 0.05 give R_H_12V
        // = 0.12/0.6 - 0.05*1 - 0.05 = 0.1. A corrected reading equal to 2.048 makes a divisor
        // zero and throws ArithmeticException.
        contentMap.put("R_H_12V", rh12v);
        contentMap.put("R_L_12V", rl12v);
        contentMap.put("R_H_375V", rh375v);
        contentMap.put("R_L_375V", rl375v);

        // With no alarm rules at all, the resistances are computed and then discarded without
        // checking any port.
        if (list.size() > 0) {
            determine("Port_1", model, list, contentMap);
            determine("Port_2", model, list, contentMap);
            determine("Port_3", model, list, contentMap);
            determine("Port_4", model, list, contentMap);
            determine("Port_5", model, list, contentMap);
        }

    }

    /**
     * Applies the GFD_High and GFD_Low rules for one port to one reading; every rule map must
     * contain a type entry, since the filter calls equals on it.
     */
    public void determine(String type, GfdInfo model, List<Map<String, String>> list, Map<String, Object> contentMap) {
        //清空
        if ("PNODE/0/Info/GFD".equals(model.getTopic())) {
            // A reading from PNODE/0/Info/GFD wipes the PNCB counts and any other topic wipes the
            // PNCA counts, so a source's counts survive only while readings keep coming from that
            // source. A source's own counts are not cleared here, so an in-range reading does not
            // reset them.
            PNCB_H.clear();
            PNCB_L.clear();
        } else {
            PNCA_H.clear();
            PNCA_L.clear();
        }
        //高
        List<Map<String, String>> highRules = list.stream().filter(f -> f.get("type").equals(type) && "GFD_High".equals(f.get("name"))).collect(Collectors.toList());
        //低
        List<Map<String, String>> lowRules = list.stream().filter(f -> f.get("type").equals(type) && "GFD_Low".equals(f.get("name"))).collect(Collectors.toList());
        //告警时间
        int timeHigh = -1, timeLow = -1;
        // Only the first matching rule is used, and its time, minValue and maxValue must be
        // numeric strings or parsing throws. Without a high rule, timeHigh stays -1 and the
        // trigger check below is skipped.
        if (highRules.size() > 0) {
            timeHigh = Integer.valueOf(highRules.get(0).get("time"));
            //最小
            BigDecimal minValue = new BigDecimal(highRules.get(0).get("minValue"));
            //最大
            BigDecimal maxValue = new BigDecimal(highRules.get(0).get("maxValue"));
            //当前值
            BigDecimal value = new BigDecimal(0);

            // Ports 1 to 4 are judged by the 375V value and Port_5 by the 12V value, rounded half
            // up to two places; any other port name leaves the value at 0.
            if ("Port_1".equals(type)) {
                value = ((BigDecimal) contentMap.get("R_H_375V")).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_2".equals(type)) {
                value = ((BigDecimal) contentMap.get("R_H_375V")).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_3".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_H_375V"))).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_4".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_H_375V"))).setScale(2, BigDecimal.ROUND_HALF_UP);
            } else if ("Port_5".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_H_12V"))).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            // Both limits are inclusive: with minValue 10 and maxValue 100, a value of 10.00 is in
            // range and 9.99 is counted.
            if (value.compareTo(minValue) < 0 || value.compareTo(maxValue) > 0) {
                // The reading is appended to its own source's list, which is created on first use.
                if ("PNODE/0/Info/GFD".equals(model.getTopic())) {
                    if (PNCA_H.containsKey(type)) {
                        PNCA_H.get(type).add(model);
                    } else {
                        List<GfdInfo> newList = new ArrayList<>();
                        newList.add(model);
                        PNCA_H.put(type, newList);
                    }
                } else {
                    if (PNCB_H.containsKey(type)) {
                        PNCB_H.get(type).add(model);
                    } else {
                        List<GfdInfo> newList = new ArrayList<>();
                        newList.add(model);
                        PNCB_H.put(type, newList);
                    }
                }
            }
        }

        // Fires when either source's list for this port holds exactly time readings; since the
        // other source's maps were just cleared, this is in effect the current source's count.
        // With time 3, the third counted reading raises the alarm, and removing the list restarts
        // the count at zero. A time of 0 always matches, because the other source's cleared list
        // counts as 0.
        if (timeHigh != -1 && ((PNCA_H.get(type) != null ? PNCA_H.get(type).size() : 0) == timeHigh || (PNCB_H.get(type) != null ? PNCB_H.get(type).size() : 0) == timeHigh)) {
            add(type, model, 1, contentMap);
            if ("PNODE/0/Info/GFD".equals(model.getTopic())) {
                PNCA_H.remove(type);
            } else {
                PNCB_H.remove(type);
            }
        }

        //低
        if (lowRules.size() > 0) {
            // The low rule is handled independently of the high rule, with the same parsing and
            // counting, so one reading can raise both alarms.
            timeLow = Integer.valueOf(lowRules.get(0).get("time"));
            //最小
            BigDecimal minValue = new BigDecimal(lowRules.get(0).get("minValue"));
            //最大
            BigDecimal maxValue = new BigDecimal(lowRules.get(0).get("maxValue"));
            //当前值
            BigDecimal value = new BigDecimal(0);
            // The low side uses R_L_375V for Ports 1 to 4 and R_L_12V for Port_5.
            if ("Port_1".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_L_375V"))).setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            } else if ("Port_2".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_L_375V"))).setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            } else if ("Port_3".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_L_375V"))).setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            } else if ("Port_4".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_L_375V"))).setScale(2,
                        BigDecimal.ROUND_HALF_UP);
            } else if ("Port_5".equals(type)) {
                value = (((BigDecimal) contentMap.get("R_L_12V"))).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

            if (value.compareTo(minValue) < 0 || value.compareTo(maxValue) > 0) {
                if ("PNODE/0/Info/GFD".equals(model.getTopic())) {
                    if (PNCA_L.containsKey(type)) {
                        PNCA_L.get(type).add(model);
                    } else {
                        List<GfdInfo> newList = new ArrayList<>();
                        newList.add(model);
                        PNCA_L.put(type, newList);
                    }
                } else {
                    if (PNCB_L.containsKey(type)) {
                        PNCB_L.get(type).add(model);
                    } else {
                        List<GfdInfo> newList = new ArrayList<>();
                        newList.add(model);
                        PNCB_L.put(type, newList);
                    }
                }
            }
        }

        // Uses the same exact-count trigger as the high side, passing type 2 so the alarm detail
        // reports the low value.
        if (timeLow != -1 && ((PNCA_L.get(type) != null ? PNCA_L.get(type).size() : 0) == timeLow || (PNCB_L.get(type) != null
                ? PNCB_L.get(type).size() : 0) == timeLow)) {
            add(type, model, 2, contentMap);
            if ("PNODE/0/Info/GFD".equals(model.getTopic())) {
                PNCA_L.remove(type);
            } else {
                PNCB_L.remove(type);
            }
        }
    }

    /**
     * 生成接地阻值告警并推送告警等级
     */
    public void add(String portType, GfdInfo model, int type, Map<String, Object> contentMap) {

        // Builds an alarm stamped now, with the ValueAlarm type and the Error grade; if an enum
        // lookup returns null, requireNonNull throws before anything is handed on.
        AlarmInfo alarmInfo = new AlarmInfo();

        alarmInfo.setAlarmTime(new Date());
        alarmInfo.setAlarmType(Float.valueOf(Objects.requireNonNull(AlarmTypeEnum.getKeyByValue("ValueAlarm"))));
        alarmInfo.setAlarmGrade(Float.valueOf(Objects.requireNonNull(AlarmGradeEnum.getKeyByValue("Error"))));

        // Readings from PNODE/0/Info/GFD are attributed to PNCA and every other topic to PNCB,
        // matching the split of the counting maps.
        alarmInfo.setAlarmSource(Float.valueOf(Objects.requireNonNull("PNODE/0/Info/GFD".equals(model.getTopic()) ? AlarmSourceEnum.getKeyByValue("PNCA")
                : AlarmSourceEnum.getKeyByValue("PNCB"))));

        // The detail repeats the value determine compared; for example, Port_5 with R_H_12V of 0.1
        // gives Port_5-GFD_Hight:0.10. A type other than 1 or 2, or an unknown port, leaves the
        // detail unset.
        if (type == 1) {
            if ("Port_1".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Hight:" + ((BigDecimal) contentMap.get("R_H_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_2".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Hight:" + ((BigDecimal) contentMap.get("R_H_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_3".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Hight:" + ((BigDecimal) contentMap.get("R_H_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_4".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Hight:" + ((BigDecimal) contentMap.get("R_H_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_5".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Hight:" + ((BigDecimal) contentMap.get("R_H_12V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            }
        } else if (type == 2) {
            if ("Port_1".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Low:" + ((BigDecimal) contentMap.get("R_L_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_2".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Low:" + ((BigDecimal) contentMap.get("R_L_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_3".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Low:" + ((BigDecimal) contentMap.get("R_L_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_4".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Low:" + ((BigDecimal) contentMap.get("R_L_375V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            } else if ("Port_5".equals(portType)) {
                alarmInfo.setAlarmDetail(portType + "-GFD_Low:" + ((BigDecimal) contentMap.get("R_L_12V")).setScale(2, BigDecimal.ROUND_HALF_UP));
            }
        }
        alarmInfoService.add(alarmInfo);
        alarmInfoService.sendAlarmGrade();
    }

}
