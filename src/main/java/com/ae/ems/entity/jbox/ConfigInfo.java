/*
 * JPA entity for table config_info holding one board's configuration, tagged with its subscription
 * topic and package type. Its columns cover the master/slave flag, hardware and firmware versions,
 * board, remote-server and UDP report addresses, overcurrent limits for ports 1 to 5, and the
 * ground-detection interval. Equals and hashCode compare only the fields declared here, not
 * inherited ones.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

/*
	An entity representing a Config Detail
 */
@Table(name = "config_info", indexes = {
        @Index(name = "idx_config_createdtime", columnList = "createdtime")
})
@Data
@Entity
@EqualsAndHashCode(callSuper = false)
public class ConfigInfo extends BaseObject {
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String  topic;
    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String  packageId;


    // Stored as bit(1), so the value is true, false, or null when unset.
    @Column(columnDefinition = "bit(1) COMMENT '主从标志'")
    private Boolean MASTER;
    @Column(columnDefinition = "varchar(255) COMMENT '硬件版本'")
    private String HV;
    @Column(columnDefinition = "varchar(255) COMMENT '固件版本'")
    private String SV;
    // Each address is a varchar IP followed by an int port column, in the order board local,
    // remote server, then UDP report.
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
    // Overcurrent settings come in THRn/RESn pairs, one pair per port: the threshold value and the
    // time over threshold.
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
    // Interval between ground-fault detection checks, stored as an int.
    @Column(columnDefinition = "int(32) COMMENT '接地检测间隔'")
    private Integer GFDTime;
}
