/*
 * Groups the grounding-detection interval with three IPv4 addresses, for the main controller, the
 * upper computer and the NTP server, each kept as four separate Integer octets.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;

import lombok.AccessLevel;
import lombok.Data;
import lombok.experimental.FieldDefaults;

@Data
@FieldDefaults(level = AccessLevel.PRIVATE)
public class IpInfo extends BaseObject {

    //接地检测间隔、主机 IP、NTP 的具体 IP 以及上位 IP

    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    String topic;

    @Column(columnDefinition = "int(32) COMMENT '接地检测间隔'")
    Integer gfdTime;

    @Column(columnDefinition = "int(32) COMMENT '主控IP位数1'")
    Integer pa;

    @Column(columnDefinition = "int(32) COMMENT '主控IP位数2'")
    Integer pb;

    @Column(columnDefinition = "int(32) COMMENT '主控IP位数3'")
    Integer pc;

    @Column(columnDefinition = "int(32) COMMENT '主控IP位数4'")
    Integer pd;

    @Column(columnDefinition = "int(32) COMMENT '上位机IP位数1'")
    Integer sa;

    @Column(columnDefinition = "int(32) COMMENT '上位机IP位数2'")
    Integer sb;

    @Column(columnDefinition = "int(32) COMMENT '上位机IP位数3'")
    Integer sc;

    @Column(columnDefinition = "int(32) COMMENT '上位机IP位数4'")
    Integer sd;

    @Column(columnDefinition = "int(32) COMMENT 'NTP服务器IP位数1'")
    Integer na;

    @Column(columnDefinition = "int(32) COMMENT 'NTP服务器IP位数2'")
    Integer nb;

    @Column(columnDefinition = "int(32) COMMENT 'NTP服务器IP位数3'")
    Integer nc;

    @Column(columnDefinition = "int(32) COMMENT 'NTP服务器IP位数4'")
    Integer nd;
}
