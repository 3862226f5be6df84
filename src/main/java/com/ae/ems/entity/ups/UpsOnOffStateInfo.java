/*
 * JPA entity for table ups_on_off_state_info that stores five UPS relay states as nullable Integer
 * columns. Lombok @Data supplies the accessors and equality methods.
 */
package com.ae.ems.entity.ups;

import com.solvono.common.model.BaseObject;
import lombok.Data;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * Keep odd field names such as justState and omenState as they are; no column names are set, so
 * each column is named from its field.
 */
@Table(name = "ups_on_off_state_info")
@Entity
@Data
public class UpsOnOffStateInfo extends BaseObject {

    /**
     * 主正继电器状态
     */
    @Column(columnDefinition = "int(32) COMMENT '主正继电器状态'")
    private Integer justState;

    /**
     * 主负继电器状态
     */
    @Column(columnDefinition = "int(32) COMMENT '主负继电器状态'")
    private Integer loseState;

    /**
     * 预充继电器状态
     */
    @Column(columnDefinition = "int(32) COMMENT '预充继电器状态'")
    private Integer omenState;

    /**
     * 充电继电器K4状态
     */
    @Column(columnDefinition = "int(32) COMMENT '充电继电器K4状态'")
    private Integer k4State;

    /**
     * 低压继电器K5状态
     */
    @Column(columnDefinition = "int(32) COMMENT '低压继电器K5状态'")
    private Integer k5State;
}
