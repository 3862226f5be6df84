/*
 * JPA entity for table ups_state_info that holds one UPS status record. Measured quantities such
 * as voltage, current and charge are stored as Double, and status codes as Integer. Lombok @Data
 * generates the accessors.
 */
package com.ae.ems.entity.ups;

import com.solvono.common.model.BaseObject;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Every field is a boxed type, so a column can hold NULL when a value was never set. The
 * columnDefinition text is passed as written into MySQL DDL.
 */
@Table(name = "ups_state_info")
@Entity
@Data
public class UpsStateInfo extends BaseObject {

    /**
     * 电压
     */
    @Column(columnDefinition = "double COMMENT '电压'")
    private Double voltage;

    /**
     * 互锁状态
     */
    @Column(columnDefinition = "int(32) COMMENT '互锁状态'")
    private Integer lockState;

    /**
     * 电流
     */
    @Column(columnDefinition = "double COMMENT '电流'")
    private Double current;

    /**
     * 绝缘检测
     */
    @Column(columnDefinition = "int(32) COMMENT '绝缘检测'")
    private Integer insulationTesting;

    /**
     * 高压上电状态
     */
    @Column(columnDefinition = "int(32) COMMENT '高压上电状态'")
    private Integer powerOnState;

    /**
     * UPS工作状态
     */
    @Column(columnDefinition = "int(32) COMMENT 'UPS工作状态'")
    private Integer upsState;

    /**
     * BMS故障等级
     */
    @Column(columnDefinition = "int(32) COMMENT 'UPS工作状态'")
    private Integer bmsFaultLevel;

    /**
     * 电池电量
     */
    @Column(columnDefinition = "double COMMENT '电池电量'")
    private Double electricQuantity;
}
