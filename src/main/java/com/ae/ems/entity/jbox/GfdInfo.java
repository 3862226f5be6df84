/*
 * Holds one ground-fault detection reading as a JPA entity in gfd_info: the source topic, a
 * package type, and high and low voltages for two ports, indexed by createdtime.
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
@Table(name = "gfd_info", indexes = {
        @Index(name = "idx_gfd_createdtime", columnList = "createdtime")
})
@Entity
@FieldDefaults(level = AccessLevel.PRIVATE)
public class GfdInfo extends BaseObject {

    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    String topic;

    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    String packageId;

    // Lombok derives accessor names from these field names as written, such as getGFD_H_12V, and
    // the Float wrapper lets a missing reading be stored as null.
    @Column(columnDefinition = "float COMMENT '端口1：GFD High，单位V'")
    Float GFD_H_12V ;

    @Column(columnDefinition = "float COMMENT '端口1：GFD LOW，单位V'")
    Float GFD_L_12V;

    @Column(columnDefinition = "float COMMENT '端口2：GFD High，单位V'")
    Float GFD_H_375V ;

    @Column(columnDefinition = "float COMMENT '端口2：GFD LOW，单位V'")
    Float GFD_L_375V;

}
