/*
 * Persists one log entry as a JPA entity in log_info, with its type, equipment type, time, grade,
 * source and detail. Lombok supplies accessors, equals, hashCode and toString.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

/**
 * Indexed on logTime, the entry's own time, rather than on createdtime as the sibling tables are.
 * logDetail is varchar(255), so detail text is limited to 255 characters.
 */
@Data
@Table(name = "log_info", indexes = {
        @Index(name = "idx_log_logTime", columnList = "logTime")
})
@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
public class LogInfo extends BaseObject {

    // 日志类型
    @Column(columnDefinition = "float COMMENT '日志类型'")
    Float logType;

    // 设备类型
    @Column(columnDefinition = "float COMMENT '设备类型'")
    Float equipmentType;

    // 日志时间
    @Column(columnDefinition = "datetime COMMENT '日志时间'")
    Date logTime;

    // 日志级别
    @Column(columnDefinition = "varchar(255) COMMENT '日志级别'")
    String logGrade;

    // 来源
    @Column(columnDefinition = "varchar(255) COMMENT '来源'")
    String logSource;

    // 日志详情
    @Column(columnDefinition = "varchar(255) COMMENT '日志详情'")
    String logDetail;

}
