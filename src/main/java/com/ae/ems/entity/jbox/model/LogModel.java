/*
 * Mutable Lombok @Data bean holding one log entry's fields, with generated accessors, value-based
 * equals and hashCode, and toString; every field starts as null until set.
 */
package com.ae.ems.entity.jbox.model;

import java.util.Date;

import lombok.Data;

@Data
public class LogModel {
    /**
     * 日志时间
     */
    private Date logTime;
    /**
     * 日志类型
     */
    private String logType;
    /**
     * 报警等级
     */
    private String logGrade;
    /**
     * 日志详情
     */
    private String logDetail;
    /**
     * 日志来源
     */
    private String logSource;
    /**
     * 设备类型
     */
    private String equipmentType;
}
