/*
 * Stores one set of device status and alarm values as a row of the status_model table through JPA.
 * Each field is a nullable Integer column whose DDL text, including a MySQL column comment naming
 * the alarm or state, is fixed by columnDefinition. Lombok's @Data generates the accessors,
 * equals, hashCode and toString from these fields. The class declares no id field of its own.
 */
package com.ae.ems.entity.shorebase;

import com.solvono.common.model.BaseObject;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * The explicit table name keeps the mapping from depending on how the naming strategy would
 * convert the class name.
 */
@Table(name = "status_model")
@Entity
@Data
public class StatusModel extends BaseObject {

    /**
     * columnDefinition replaces the type Hibernate would derive, so schema generation emits this
     * text as written. Nothing checks the comment text against the field. Integer rather than int
     * lets a missing value persist as SQL NULL instead of 0.
     */
    @Column(columnDefinition = "int(32) COMMENT '输出过压告警'")
    private Integer overVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输出过压告警'")
    private Integer oweVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输出过压关断'")
    private Integer overVoltageOff;

    @Column(columnDefinition = "int(32) COMMENT '输出过流告警'")
    private Integer overCurrent;

    @Column(columnDefinition = "int(32) COMMENT '输出欠流告警'")
    private Integer oweCurrent;

    @Column(columnDefinition = "int(32) COMMENT '输出过流关断'")
    private Integer overCurrentOff;

    @Column(columnDefinition = "int(32) COMMENT '急停关断'")
    private Integer emergencyStop;

    @Column(columnDefinition = "int(32) COMMENT '后门开启关断'")
    private Integer backDoorStop;

    /**
     * The cv1, cv2 and cv3 prefixes repeat the same field for each module, and the column comments
     * number them modules 1 to 3. Adding a module means adding one column of each kind.
     */
    @Column(columnDefinition = "int(32) COMMENT '模块1故障'")
    private Integer cv1Fault;

    @Column(columnDefinition = "int(32) COMMENT '模块2故障'")
    private Integer cv2Fault;

    @Column(columnDefinition = "int(32) COMMENT '模块3故障'")
    private Integer cv3Fault;

    @Column(columnDefinition = "int(32) COMMENT '遥本控状态'")
    private Integer localRemote;

    /**
     * These three columns share one comment text, so in the schema only the column name tells the
     * modules apart.
     */
    @Column(columnDefinition = "int(32) COMMENT '模块工作状态信息'")
    private Integer cv1SwitchState;

    @Column(columnDefinition = "int(32) COMMENT '模块工作状态信息'")
    private Integer cv2SwitchState;

    @Column(columnDefinition = "int(32) COMMENT '模块工作状态信息'")
    private Integer cv3SwitchState;

    @Column(columnDefinition = "int(32) COMMENT '前面板开关状态'")
    private Integer cv1FontSwitch;

    @Column(columnDefinition = "int(32) COMMENT '前面板开关状态'")
    private Integer cv2FontSwitch;

    @Column(columnDefinition = "int(32) COMMENT '前面板开关状态'")
    private Integer cv3FontSwitch;

    @Column(columnDefinition = "int(32) COMMENT '模块总故障标志'")
    private Integer cv1OverallFault;

    @Column(columnDefinition = "int(32) COMMENT '模块总故障标志'")
    private Integer cv2OverallFault;

    @Column(columnDefinition = "int(32) COMMENT '模块总故障标志'")
    private Integer cv3OverallFault;

    /**
     * Each following condition comes as a group of three fields, one per module: input
     * overvoltage, input undervoltage, output overvoltage, output overcurrent and over
     * temperature.
     */
    @Column(columnDefinition = "int(32) COMMENT '输入过压'")
    private Integer cv1InputOverVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输入过压'")
    private Integer cv2InputOverVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输入过压'")
    private Integer cv3InputOverVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输入欠压'")
    private Integer cv1InputOweVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输入欠压'")
    private Integer cv2InputOweVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输入欠压'")
    private Integer cv3InputOweVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输出过压'")
    private Integer cv1OutputOverVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输出过压'")
    private Integer cv2OutputOverVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输出过压'")
    private Integer cv3OutputOverVoltage;

    @Column(columnDefinition = "int(32) COMMENT '输出过流'")
    private Integer cv1OutputOverCurrent;

    @Column(columnDefinition = "int(32) COMMENT '输出过流'")
    private Integer cv2OutputOverCurrent;

    @Column(columnDefinition = "int(32) COMMENT '输出过流'")
    private Integer cv3OutputOverCurrent;

    /**
     * The entity holds only values. How the integer codes are read is decided by the code that
     * uses it.
     */
    @Column(columnDefinition = "int(32) COMMENT '过温'")
    private Integer cv1OverTemperature;

    @Column(columnDefinition = "int(32) COMMENT '过温'")
    private Integer cv2OverTemperature;

    @Column(columnDefinition = "int(32) COMMENT '过温'")
    private Integer cv3OverTemperature;

}
