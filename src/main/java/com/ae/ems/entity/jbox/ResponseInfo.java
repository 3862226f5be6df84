/*
 * Lombok data class for a device reply: subscription topic, command topic, response code and
 * message. Each field's @Column definition sets its SQL type and comment.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;

import lombok.Data;

@Data
public class ResponseInfo extends BaseObject {

    @Column(columnDefinition="varchar(255) COMMENT '订阅主题'")
    private String topic;

    @Column(columnDefinition="varchar(255) COMMENT '命令主题'")
    private String cmdTopic;

    @Column(columnDefinition="int(32) COMMENT '响应码'")
    private Integer responseCode;

    @Column(columnDefinition="varchar(255) COMMENT '响应信息'")
    private String msg;
}
