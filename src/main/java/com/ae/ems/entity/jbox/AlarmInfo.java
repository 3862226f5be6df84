/*
 * JPA entity for table alarm_info, where each row is one alarm with its time, type, grade, source
 * and detail text. The index on alarmTime supports queries by alarm time. Equals and hashCode
 * compare only the fields declared here, not inherited ones.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/*
	An entity representing a Alarm Detail
 */
@Table(name = "alarm_info", indexes = {
        @Index(name = "idx_alarm_alarmTime", columnList = "alarmTime")
})
@Data
@Entity
@EqualsAndHashCode(callSuper = false)
public class AlarmInfo extends BaseObject{
    @Column(columnDefinition = "datetime COMMENT '告警时间'")
    private Date alarmTime;
    // Type, grade and source are nullable Float columns rather than integers.
    @Column(columnDefinition = "float COMMENT '告警类型'")
    private Float alarmType;
    @Column(columnDefinition = "float COMMENT '告警级别'")
    private Float alarmGrade;
    @Column(columnDefinition = "float COMMENT '来源'")
    private Float alarmSource;
    @Column(columnDefinition = "varchar(255) COMMENT '告警详情'")
    private String alarmDetail;

}
