/*
 * Holds one status snapshot from the central control board: topic and timestamp, a master-or-slave
 * flag, firmware and software version strings, IP address, temperature, humidity and pressure,
 * pitch and roll angles, three clock status flags, and a voltage and current. Lombok @Data
 * generates the accessors, equals, hashCode and toString, and each @Column definition fixes the
 * SQL type and column comment.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;

import lombok.Data;

/**
 * 中控板实体
 */
@Data
public class McuInfo extends BaseObject {
	
    @Column(columnDefinition="varchar(255) COMMENT '订阅主题'")
    private String topic;
    
    /**
     * Kept as varchar text, so ordering by this column is by string, not by time.
     */
    @Column(columnDefinition="varchar(255) COMMENT '时间戳'")
	private String time;
    
    /**
     * One bit records the role; the code here does not fix which value means master.
     */
    @Column(columnDefinition="bit(1) COMMENT 'Master还是Slave'")
    private Boolean master;
    
    /**
     * Versions and the IP address are free text up to 255 characters, and no format is checked
     * here.
     */
    @Column(columnDefinition="varchar(255) COMMENT '固件版本号'")
    private String hv;
    
    @Column(columnDefinition="varchar(255) COMMENT '软件版本号'")
    private String sv;
    
    @Column(columnDefinition="varchar(255) COMMENT 'ip地址'")
    private String ip;
    
    /**
     * Boxed Floats let absent sensor readings stay null instead of becoming 0.
     */
    @Column(columnDefinition="float COMMENT '温度'")
    private Float tem;
    
    @Column(columnDefinition="float COMMENT '湿度'")
    private Float hum;
    
    @Column(columnDefinition="float COMMENT '压力'")
    private Float pre;
    
    @Column(columnDefinition="float COMMENT '俯仰角'")
    private Float pitch;
    
    @Column(columnDefinition="float COMMENT '翻滚角'")
    private Float roll;
    
    /**
     * Each clock status is its own nullable bit, so the three flags are independent.
     */
    @Column(columnDefinition="bit(1) COMMENT '时钟1状态'")
    private Boolean pt1;
    
    @Column(columnDefinition="bit(1) COMMENT '时钟2状态'")
    private Boolean pt2;
    
    @Column(columnDefinition="bit(1) COMMENT '时钟3状态'")
    private Boolean pt3;
    
    @Column(columnDefinition="float COMMENT '电压'")
    private Float v;
    
    @Column(columnDefinition="float COMMENT '电流'")
    private Float a;
}
