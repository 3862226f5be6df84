/*
 * Unpersisted alarm record holding time, type, grade, source and detail, with Lombok accessors.
 */
package com.ae.ems.entity.jbox.model;

import lombok.Data;

import java.util.Date;

@Data
public class AlarmModel {
    private Date alarmTime;
    private String alarmType;
    private String alarmGrade;
    private String alarmSource;
    private String alarmDetail;
}
