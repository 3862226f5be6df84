package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * @description: 控制接口封装上报消息
 */
@Entity
@Table(name = "ctrl_info", indexes = {@Index(name = "idx_ctrl_createdtime", columnList = "createdtime")})
@Data
public class CtrlInfo extends BaseObject {

    /** 消息主题 */
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;

    /** 包类型 */
    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String packageId;

    /** 主从标志 */
    @Column(columnDefinition = "bit(1) COMMENT '主从标志'")
    private Integer MASTER;

    /** 湿度 */
    @Column(columnDefinition = "float COMMENT '湿度'")
    private Float HUM;

    /** 压力 */
    @Column(columnDefinition = "float COMMENT '压力'")
    private Float PRE;

    /** 环境温度1 */
    @Column(columnDefinition = "float COMMENT '环境温度1'")
    private Float T1;

    /** 环境温度2 */
    @Column(columnDefinition = "float COMMENT '环境温度2'")
    private Float T2;

    /** 俯仰角 */
    @Column(columnDefinition = "float COMMENT '俯仰角'")
    private Float Pitch;

    /** 翻滚角 */
    @Column(columnDefinition = "float COMMENT '翻滚角'")
    private Float Roll;

    /** 5V电源电压 */
    @Column(columnDefinition = "float COMMENT '5V电源电压'")
    private Float V5;

    /** 5V电源电流 */
    @Column(columnDefinition = "float COMMENT '5V电源电流'")
    private Float A5;

    /** 48V电源电压 */
    @Column(columnDefinition = "float COMMENT '48V电源电压'")
    private Float V48;

    /** 48V电源电流 */
    @Column(columnDefinition = "float COMMENT '48V电源电流'")
    private Float A48;

    /** 10WDCDC模块温度 */
    @Column(columnDefinition = "float COMMENT '10WDCDC模块温度'")
    private Float T_10W;

    /** 30WDCDC模块温度 */
    @Column(columnDefinition = "float COMMENT '30WDCDC模块温度'")
    private Float T_30W;

    /** 继电器P温度 */
    @Column(columnDefinition = "float COMMENT '继电器P温度'")
    private Float T_PRLT;

    /** 继电器N温度 */
    @Column(columnDefinition = "float COMMENT '继电器N温度'")
    private Float T_NRLT;

    /** 端口1输出漏电流 */
    @Column(columnDefinition = "float COMMENT '端口1输出漏电流'")
    private Float B_P1;

    /** 端口1输出电流 */
    @Column(columnDefinition = "float COMMENT '端口1输出电流'")
    private Float A_P1;

    /** 端口2输出漏电流 */
    @Column(columnDefinition = "float COMMENT '端口2输出漏电流'")
    private Float B_P2;

    /** 端口2输出电流 */
    @Column(columnDefinition = "float COMMENT '端口2输出电流'")
    private Float A_P2;

    /** 端口3输出漏电流 */
    @Column(columnDefinition = "float COMMENT '端口3输出漏电流'")
    private Float B_P3;

    /** 端口3输出电流 */
    @Column(columnDefinition = "float COMMENT '端口3输出电流'")
    private Float A_P3;

    /** 端口4输出漏电流 */
    @Column(columnDefinition = "float COMMENT '端口4输出漏电流'")
    private Float B_P4;

    /** 端口4输出电流 */
    @Column(columnDefinition = "float COMMENT '端口4输出电流'")
    private Float A_P4;

    /** 端口1状态 */
    @Column(columnDefinition = "bit(1) COMMENT '端口1开关状态'")
    private Integer STA_P1;

    /** 端口1过流 */
    @Column(columnDefinition = "bit(1) COMMENT '端口1过流状态'")
    private Integer OCP_P1;

    /** 端口2状态 */
    @Column(columnDefinition = "bit(1) COMMENT '端口2开关状态'")
    private Integer STA_P2;

    /** 端口2过流 */
    @Column(columnDefinition = "bit(1) COMMENT '端口2过流状态'")
    private Integer OCP_P2;

    /** 端口3状态 */
    @Column(columnDefinition = "bit(1) COMMENT '端口3开关状态'")
    private Integer STA_P3;

    /** 端口3过流 */
    @Column(columnDefinition = "bit(1) COMMENT '端口3过流状态'")
    private Integer OCP_P3;

    /** 端口4状态 */
    @Column(columnDefinition = "bit(1) COMMENT '端口4开关状态'")
    private Integer STA_P4;

    /** 端口4过流 */
    @Column(columnDefinition = "bit(1) COMMENT '端口4过流状态'")
    private Integer OCP_P4;
}
