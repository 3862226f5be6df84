/*
 * Holds one power-supply telemetry snapshot: the subscribed topic and a timestamp, voltage and
 * current for the 375 input and the 48V and 12V outputs, two temperatures per output, and on/off
 * flags for two modules at each output. Lombok @Data generates the accessors, equals, hashCode and
 * toString, and each @Column definition fixes the SQL type and column comment used when JPA
 * generates the schema.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;

import lombok.Data;

@Data
public class LvpsInfo extends BaseObject {
	
    @Column(columnDefinition="varchar(255) COMMENT '订阅主题'")
    private String topic;
    
    /**
     * Stored as varchar, so the database compares and orders these values as text rather than as
     * time instants.
     */
    @Column(columnDefinition="varchar(255) COMMENT '时间戳'")
	private String time;
    
    /**
     * Boxed Float lets a missing reading stay null and map to SQL NULL instead of defaulting to 0.
     */
    @Column(columnDefinition="float COMMENT '375输入电压'")
    private Float v375;
    
    @Column(columnDefinition="float COMMENT '375输入电流'")
    private Float a375;
    
    @Column(columnDefinition="float COMMENT '48V电压'")
    private Float v48;
    
    @Column(columnDefinition="float COMMENT '48V电流'")
    private Float a48;
    
    @Column(columnDefinition="float COMMENT '12V电压'")
    private Float v12;
    
    @Column(columnDefinition="float COMMENT '12V电流'")
    private Float a12;
    
    @Column(columnDefinition="float COMMENT '48V 温度1'")
    private Float t481;
    
    @Column(columnDefinition="float COMMENT '48V 温度2'")
    private Float t482;
    
    @Column(columnDefinition="float COMMENT '12V 温度1'")
    private Float t121;
    
    @Column(columnDefinition="float COMMENT '12V 温度2'")
    private Float t122;
    
    /**
     * bit(1) maps to Boolean; null leaves a module's state unknown rather than reading as false.
     */
    @Column(columnDefinition="bit(1) COMMENT '48V模块1是否工作'")
    private Boolean p481;
    
    @Column(columnDefinition="bit(1) COMMENT '48V模块2是否工作'")
    private Boolean p482;
    
    @Column(columnDefinition="bit(1) COMMENT '12V模块1是否工作'")
    private Boolean p121;
    
    @Column(columnDefinition="bit(1) COMMENT '12V模块2是否工作'")
    private Boolean p122;
}
