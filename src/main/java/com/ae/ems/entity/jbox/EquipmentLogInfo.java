/*
 * Stores one equipment log message, a type string and its full text, as a JPA entity in the
 * equipment_log_info table, built on BaseObject.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@Table(name = "equipment_log_info", indexes = {
        @Index(name = "idx_equipment_log_createdtime", columnList = "createdtime")
})
@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
public class EquipmentLogInfo extends BaseObject {

    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    String messageType;

    // Declared as text rather than varchar(255), so message bodies are not capped at 255
    // characters.
    @Column(columnDefinition = "text COMMENT '订阅主题'")
    String messageText;
}
