/*
 * Stores one status reading per row in the sfp_info table: the source topic and packageId, alarm
 * bits for input power, output power and temperature, pump and Eyesafe state bits, and float
 * readings for temperature, input and output power in dBm, operating mode and the power parameter.
 * Lombok @Data generates the getters, setters, equals, hashCode and toString.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * The createdtime index covers a column that none of these fields declare. PUMP_STA is inverted:
 * true means the pump is off. Every field is a wrapper type, so an absent value stays null.
 */
@Table(
    name = "sfp_info",
    indexes = {
        @Index(name = "idx_sfp_createdtime", columnList = "createdtime"),
    }
)
@Entity
@Data
public class SfpInfo extends BaseObject {
    /**
     * 订阅主题
     */
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;

    /**
     * 包Id
     */
    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String packageId;

    /**
     * 输入光功率告警位
     */
    @Column(columnDefinition = "bit(1) COMMENT '输入光功率告警位'")
    private Boolean PIN_ALM;

    /**
     * 输出光功率告警位
     */
    @Column(columnDefinition = "bit(1) COMMENT '输出光功率告警位'")
    private Boolean POUT_ALM;

    /**
     * 模块温度告警位
     */
    @Column(columnDefinition = "bit(1) COMMENT '模块温度告警位'")
    private Boolean TEMP_ALM;

    /**
     * 泵浦状态 1:泵浦关 0:泵浦开
     */
    @Column(columnDefinition = "bit(1) COMMENT '泵浦关： 1 泵浦开： 0'")
    private Boolean PUMP_STA;

    /**
     * Eyesafe 模式状态（1：Eyesafe,0：Normal模式)
     */
    @Column(columnDefinition = "bit(1) COMMENT 'Eyesafe 模式：1 Normal模式：0'")
    private Boolean EYESAFE_STA;

    /**
     * 模块温度值
     */
    @Column(columnDefinition = "float COMMENT '模块温度'")
    private Float TEMP_VAL;

    /**
     * 输入功率值
     */
    @Column(columnDefinition = "float COMMENT '输入光功率（dBm）'")
    private Float PIN_VAL;

    /**
     * 输出功率值
     */
    @Column(columnDefinition = "float COMMENT '输出光功率（dBm）'")
    private Float POUT_VAL;

    /**
     * 工作模式
     */
    @Column(columnDefinition = "float COMMENT '工作模式'")
    private Float OP_MODE;

    /**
     * 工作参数值 Power 值
     */
    @Column(columnDefinition = "float COMMENT '工作参数:Power值'")
    private Float OP_PARA;
}
