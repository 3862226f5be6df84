/*
 * Holds one power-supply and environment telemetry reading: a topic and packet ID string, float
 * sensor values and on/off or overcurrent flags, with Lombok generating accessors, equals,
 * hashCode and toString from every field.
 */
package com.ae.ems.entity.jbox.model;

import javax.persistence.Column;

import lombok.Data;

/**
 * Accessor names follow the field names as written, giving getID, getHum and getT_10W, so renaming
 * a field renames its accessors for every caller.
 */
@Data
public class PowerModel {

    /**
     * Each columnDefinition is passed as raw column SQL, type plus comment, so edits must stay
     * valid for the database.
     */
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;

    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String ID;

    /**
     * Float rather than float lets an unset reading stay null instead of 0.0.
     */
    @Column(columnDefinition = "float COMMENT '湿度'")
    private Float Hum;

    @Column(columnDefinition = "float COMMENT '压力'")
    private Float Pre;

    @Column(columnDefinition = "float COMMENT '环境温度1'")
    private Float T1;

    @Column(columnDefinition = "float COMMENT '环境温度2'")
    private Float T2;

    @Column(columnDefinition = "float COMMENT '俯仰角'")
    private Float Pitch;

    @Column(columnDefinition = "float COMMENT '翻滚角'")
    private Float Roll;

    @Column(columnDefinition = "float COMMENT '5V电源电压'")
    private Float V5;

    @Column(columnDefinition = "float COMMENT '5V电源电流'")
    private Float A5;

    @Column(columnDefinition = "float COMMENT '48V电源电流'")
    private Float A48;

    @Column(columnDefinition = "float COMMENT '10WDCDC模块温度'")
    private Float T_10W;

    @Column(columnDefinition = "float COMMENT '30WDCDC模块温度'")
    private Float T_30W;

    @Column(columnDefinition = "float COMMENT '48V电源模块1温度'")
    private Float T1_Vicor48V;

    @Column(columnDefinition = "float COMMENT '48V电源模块2温度'")
    private Float T2_Vicor48V;

    @Column(columnDefinition = "float COMMENT '12V电源模块温度'")
    private Float T_Vicor12V;

    @Column(columnDefinition = "float COMMENT '12V电源电压'")
    private Float V12;

    @Column(columnDefinition = "float COMMENT '12V电源电流'")
    private Float A12;

    @Column(columnDefinition = "float COMMENT '375V电源电压'")
    private Float V375;

    @Column(columnDefinition = "float COMMENT '375V电源电流'")
    private Float A375;

    /**
     * Boolean pairs with the bit(1) column and likewise stays null when a status was never set.
     */
    @Column(columnDefinition = "bit(1) COMMENT '12V电源开关状态'")
    private Boolean STA_12V;

    @Column(columnDefinition = "bit(1) COMMENT '12V电源过流状态'")
    private Boolean OCP_12V;

    @Column(columnDefinition = "bit(1) COMMENT '光功率模块1过流状态'")
    private Boolean OCP_SFP1;

    @Column(columnDefinition = "bit(1) COMMENT '光功率模块2过流状态'")
    private Boolean OCP_SFP2;

}
