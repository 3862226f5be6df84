/*
 * JPA entity mapped to table current_model, holding one reading of total output current and the
 * output currents of modules 1 to 3. Fields are Integer, so a missing reading stays null.
 */
package com.ae.ems.entity.shorebase;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

@Table(name = "current_model")
@Entity
@Data
public class CurrentModel extends BaseObject{
    
    //总电流
    @Column(columnDefinition = "int(32) COMMENT '总输出电流'")
    private Integer overall;
    
    //模块1电流
    @Column(columnDefinition = "int(32) COMMENT '模块1输出电流'")
    private Integer cv1;

    //模块2电流
    @Column(columnDefinition = "int(32) COMMENT '模块2输出电流'")
    private Integer cv2;

    //模块3电流
    @Column(columnDefinition = "int(32) COMMENT '模块3输出电流'")
    private Integer cv3;
}
