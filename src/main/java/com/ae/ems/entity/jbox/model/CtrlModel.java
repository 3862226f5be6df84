/*
 * Holds one power-control packet: common fields (topic, packet type ID and master flag), then
 * environment, attitude, supply and module-temperature readings, then per-port currents and
 * states. Each value is boxed, so a reading missing from a packet stays null. Lombok @Data
 * generates the accessors, equals, hashCode and toString from all fields, and each @Column
 * definition gives that field's column type and comment.
 */
package com.ae.ems.entity.jbox.model;

import lombok.Data;

import javax.persistence.Column;

/**
 * 电源控制类包信息
 */
@Data
public class CtrlModel {

    /*公共参数*/
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;
    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String ID;
    /**
     * MASTER is an Integer, but its column is bit(1), so only 0 and 1 fit the stored value; the
     * same holds for every STA and OCP port flag below.
     */
    @Column(columnDefinition = "bit(1) COMMENT '主从标志'")
    private Integer MASTER;
    /*环境参数*/
    @Column(columnDefinition = "float COMMENT '湿度'")
    private Float HUM;
    @Column(columnDefinition = "float COMMENT '压力'")
    private Float PRE;
    @Column(columnDefinition = "float COMMENT '环境温度1'")
    private Float T1;
    @Column(columnDefinition = "float COMMENT '环境温度2'")
    private Float T2;
    /*姿态参数*/
    @Column(columnDefinition = "float COMMENT '俯仰角'")
    private Float Pitch;
    @Column(columnDefinition = "float COMMENT '翻滚角'")
    private Float Roll;
    /*电源参数*/
    @Column(columnDefinition = "float COMMENT '5V电源电压'")
    private Float V5;
    /**
     * V5 with A5 and V48 with A48 pair voltage and current for the 5V and 48V supplies.
     */
    @Column(columnDefinition = "float COMMENT '5V电源电流'")
    private Float A5;
    @Column(columnDefinition = "float COMMENT '48V电源电压'")
    private Float V48;
    @Column(columnDefinition = "float COMMENT '48V电源电流'")
    private Float A48;
    /*模块温度*/
    @Column(columnDefinition = "float COMMENT '10WDCDC模块温度'")
    private Float T_10W;
    @Column(columnDefinition = "float COMMENT '30WDCDC模块温度'")
    private Float T_30W;
    @Column(columnDefinition = "float COMMENT '继电器P温度'")
    private Float T_PRLT;
    @Column(columnDefinition = "float COMMENT '继电器N温度'")
    private Float T_NRLT;
    /*端口电流参数*/
    @Column(columnDefinition = "float COMMENT '端口1输出漏电流'")
    private Float B_P1;
    /**
     * Each port has a pair of currents for n from 1 to 4: B_Pn is the leakage current and A_Pn is
     * the output current.
     */
    @Column(columnDefinition = "float COMMENT '端口1输出电流'")
    private Float A_P1;
    @Column(columnDefinition = "float COMMENT '端口2输出漏电流'")
    private Float B_P2;
    @Column(columnDefinition = "float COMMENT '端口2输出电流'")
    private Float A_P2;
    @Column(columnDefinition = "float COMMENT '端口3输出漏电流'")
    private Float B_P3;
    @Column(columnDefinition = "float COMMENT '端口3输出电流'")
    private Float A_P3;
    @Column(columnDefinition = "float COMMENT '端口4输出漏电流'")
    private Float B_P4;
    @Column(columnDefinition = "float COMMENT '端口4输出电流'")
    private Float A_P4;
    /*端口状态*/
    @Column(columnDefinition = "bit(1) COMMENT '端口1开关状态'")
    private Integer STA_P1;
    /**
     * STA_Pn is the port's switch state and OCP_Pn is its overcurrent flag, one pair per port.
     */
    @Column(columnDefinition = "bit(1) COMMENT '端口1过流状态'")
    private Integer OCP_P1;
    @Column(columnDefinition = "bit(1) COMMENT '端口2开关状态'")
    private Integer STA_P2;
    @Column(columnDefinition = "bit(1) COMMENT '端口2过流状态'")
    private Integer OCP_P2;
    @Column(columnDefinition = "bit(1) COMMENT '端口3开关状态'")
    private Integer STA_P3;
    @Column(columnDefinition = "bit(1) COMMENT '端口3过流状态'")
    private Integer OCP_P3;
    @Column(columnDefinition = "bit(1) COMMENT '端口4开关状态'")
    private Integer STA_P4;
    @Column(columnDefinition = "bit(1) COMMENT '端口4过流状态'")
    private Integer OCP_P4;


}
