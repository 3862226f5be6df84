/*
 * JPA entity that stores one row of underwater-sound readings in table sound_info, each field with
 * its own column, including the time of collection, tilt angles, cabin conditions, sampling
 * settings, device state, water temperature and depth, plus the sound data itself as a single text
 * value; Lombok's @Data generates its accessors, equals, hashCode and toString.
 */
package com.ae.ems.entity.underwatersound;

import com.solvono.common.model.BaseObject;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

/**
 * The columnDefinition strings are used only when the schema is generated: cabin readings keep two
 * decimal places, water temperature and depth keep four, and soundList is stored whole as text.
 */
@Table(name = "sound_info")
@Entity
@Data
public class SoundInfo extends BaseObject {

    //采集时间
    @Column(columnDefinition = "datetime COMMENT '采集时间'")
    private Date gatherTime;

    //翻滚角
    @Column(columnDefinition = "decimal(12,2) COMMENT '翻滚角'")
    private BigDecimal rollAngle;

    //俯仰角
    @Column(columnDefinition = "decimal(12,2) COMMENT '俯仰角'")
    private BigDecimal pitchAngle;

    //舱内温度
    @Column(columnDefinition = "decimal(12,2) COMMENT '舱内温度'")
    private BigDecimal cabinTemperature;

    //舱体湿度
    @Column(columnDefinition = "decimal(12,2) COMMENT '舱体湿度'")
    private BigDecimal cabinHumidity;

    //舱内压力
    @Column(columnDefinition = "decimal(12,2) COMMENT '舱内压力'")
    private BigDecimal holdPressure;

    //采样率
    @Column(columnDefinition = "int(32) COMMENT '采样率'")
    private Integer samplingRate;

    //增益
    @Column(columnDefinition = "int(32) COMMENT '增益'")
    private Integer gain;

    //下位机状态
    @Column(columnDefinition = "int(32) COMMENT '下位机状态'")
    private Integer state;

    //水温
    @Column(columnDefinition = "decimal(14,4) COMMENT '水温'")
    private BigDecimal waterTemperature;

    //水深
    @Column(columnDefinition = "decimal(14,4) COMMENT '水深'")
    private BigDecimal depthOfWater;

    //水声数据
    @Column(columnDefinition = "text COMMENT '水声数据'")
    private String soundList;
}
