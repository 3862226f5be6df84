/*
 * JPA entity for table ups_alarm_state_info that stores UPS battery alarm conditions as nullable
 * Integer columns, one per condition, covering voltage, insulation, SOC, temperature and imbalance
 * faults. Lombok @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.ae.ems.entity.ups;

import com.solvono.common.model.BaseObject;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Each columnDefinition string is placed as written into generated DDL, so it uses MySQL syntax
 * with inline column comments. Because no column names are given, renaming a field changes the
 * column it maps to.
 */
@Table(name = "ups_alarm_state_info")
@Entity
@Data
public class UpsAlarmStateInfo extends BaseObject {

    /**
     * 总电压过高
     */
    @Column(columnDefinition = "int(32) COMMENT '总电压过高'")
    private Integer pressureHigh;

    /**
     * 总电压过低
     */
    @Column(columnDefinition = "int(32) COMMENT '总电压过低'")
    private Integer pressureLow;

    /**
     * 单体电压过高
     */
    @Column(columnDefinition = "int(32) COMMENT '单体电压过高'")
    private Integer onePressureHigh;

    /**
     * 单体电压过低
     */
    @Column(columnDefinition = "int(32) COMMENT '单体电压过低'")
    private Integer onePressureLow;

    /**
     * 绝缘过低
     */
    @Column(columnDefinition = "int(32) COMMENT '绝缘过低'")
    private Integer insulativityLow;

    /**
     * SOC过低
     */
    @Column(columnDefinition = "int(32) COMMENT 'SOC过低'")
    private Integer socLow;

    /**
     * 温度过高
     */
    @Column(columnDefinition = "int(32) COMMENT '温度过高'")
    private Integer temperatureHigh;

    /**
     * 温度过低
     */
    @Column(columnDefinition = "int(32) COMMENT '温度过低'")
    private Integer temperatureLow;

    /**
     * 电压不均衡
     */
    @Column(columnDefinition = "int(32) COMMENT '电压不均衡'")
    private Integer pressureImbalance;

    /**
     * 温度不均衡
     */
    @Column(columnDefinition = "int(32) COMMENT '温度不均衡'")
    private Integer temperatureImbalance;
}
