package com.ae.ems.entity.shorebase;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

/*
*  电压数组
*/
@Table(name = "voltage_model")
@Entity
@Data
public class VoltageModel extends BaseObject {

    //总输出电压
    @Column(columnDefinition = "int(32) COMMENT '总输出电压'")
    private Integer overall;

    //模块1输出电压
    @Column(columnDefinition = "int(32) COMMENT '模块1输出电压'")
    private Integer cv1;

    //模块2输出电压
    @Column(columnDefinition = "int(32) COMMENT '模块2输出电压'")
    private Integer cv2;

    //模块3输出电压
    @Column(columnDefinition = "int(32) COMMENT '模块3输出电压'")
    private Integer cv3;

}
