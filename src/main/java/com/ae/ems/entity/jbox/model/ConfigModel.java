/*
 * Holds one device's configuration as a Lombok @Data bean, so accessors, equals, hashCode and
 * toString come from the fields; each field's @Column gives its SQL type and column comment.
 */
package com.ae.ems.entity.jbox.model;

import javax.persistence.Column;

import lombok.Data;

/**
 * 设备配置对象
 */

@Data
public class ConfigModel {
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;
    /**
     * Lombok keeps these uppercase names, so accessors read getID, setID, getHV, getNIP and so on.
     */
    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String ID;
    /**
     * A Boolean wrapper, so it can hold null and Lombok names its getter getMASTER, not isMASTER.
     */
    @Column(columnDefinition = "bit(1) COMMENT '主从标志'")
    private Boolean MASTER;
    @Column(columnDefinition = "varchar(255) COMMENT '硬件版本'")
    private String HV;
    @Column(columnDefinition = "varchar(255) COMMENT '固件版本'")
    private String SV;
    @Column(columnDefinition = "varchar(255) COMMENT '板卡IP'")
    private String NIP;
    @Column(columnDefinition = "int(32) COMMENT '板卡本地端口号'")
    private Integer Nport;
    @Column(columnDefinition = "varchar(255) COMMENT '远程服务端IP'")
    private String RIP;
    @Column(columnDefinition = "int(32) COMMENT '远程服务端端口号'")
    private Integer Rport;
    @Column(columnDefinition = "varchar(255) COMMENT '上报IP'")
    private String UDP_IP;
    @Column(columnDefinition = "int(32) COMMENT 'UDP上报端口号'")
    private Integer UDP_Port;
    /**
     * Thresholds and times pair up by numeric suffix, THRn with RESn, for ports 1 to 5; all are
     * nullable Integers.
     */
    @Column(columnDefinition = "int(32) COMMENT '端口1过流门限值'")
    private Integer THR1;
    @Column(columnDefinition = "int(32) COMMENT '端口1过流门限时间'")
    private Integer RES1;
    @Column(columnDefinition = "int(32) COMMENT '端口2过流门限值'")
    private Integer THR2;
    @Column(columnDefinition = "int(32) COMMENT '端口2过流门限时间'")
    private Integer RES2;
    @Column(columnDefinition = "int(32) COMMENT '端口3过流门限值'")
    private Integer THR3;
    @Column(columnDefinition = "int(32) COMMENT '端口3过流门限时间'")
    private Integer RES3;
    @Column(columnDefinition = "int(32) COMMENT '端口4过流门限值'")
    private Integer THR4;
    @Column(columnDefinition = "int(32) COMMENT '端口4过流门限时间'")
    private Integer RES4;
    @Column(columnDefinition = "int(32) COMMENT '端口1过流门限值'")
    private Integer THR5;
    @Column(columnDefinition = "int(32) COMMENT '端口5过流门限时间'")
    private Integer RES5;
    /**
     * A single device-wide value, outside the per-port pairs.
     */
    @Column(columnDefinition = "int(32) COMMENT '接地检测间隔'")
    private Integer GFDTime;
}
