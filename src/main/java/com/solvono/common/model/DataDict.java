/*
 * JPA-mapped dictionary entry fields. As a @MappedSuperclass it has no table of its own; each
 * entity that extends it gets these columns plus those inherited from BaseObject, and QDataDict
 * mirrors the same properties for Querydsl queries.
 */
package com.solvono.common.model;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

/**
 * 数据字典
 */
@MappedSuperclass
public class DataDict extends BaseObject {

    @Column(name = "dname")
    private String dname;
    /**
     * Boxed, so a missing value reads as null rather than 0.
     */
    @Column(name = "dvalue")
    private Integer dvalue;
    @Column(name = "description")
    private String description;
    @Column(name = "typeId")
    private Integer typeId;
    @Column(name = "parentId")
    private String parentId;
    /**
     * The length of 4 applies when the schema is generated; it does not limit the string in Java.
     */
    @Column(name = "power", length = 4)
    private String power;
    @Column(name = "dcode")
    private String dcode;
    @Column(name = "dgroup")
    private String dgroup;

    /**
     * The column name differs from the property name; Querydsl and JPQL queries use maxValue.
     */
    @Column(name = "max_value")
    private Integer maxValue;

    @Column(name = "viewType")
    private Integer viewType;
    /**
     * Primitive, so a new object starts as false, unlike the boxed fields.
     */
    @Column(name="editable")
    private boolean editable;

    public Integer getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }

    public String getDgroup() {
        return dgroup;
    }

    public void setDgroup(String dgroup) {
        this.dgroup = dgroup;
    }

    public String getDname() {
        return dname;
    }

    public void setDname(String dname) {
        this.dname = dname;
    }

    public Integer getDvalue() {
        return dvalue;
    }

    public void setDvalue(Integer dvalue) {
        this.dvalue = dvalue;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTypeId() {
        return typeId;
    }

    public void setTypeId(Integer typeId) {
        this.typeId = typeId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getDcode() {
        return dcode;
    }

    public void setDcode(String dcode) {
        this.dcode = dcode;
    }

    public Integer getViewType() {
        return viewType;
    }

    public void setViewType(Integer viewType) {
        this.viewType = viewType;
    }

    /**
     * Uses the get prefix for a primitive boolean; JavaBeans introspection accepts getX for a
     * boolean as well as isX.
     */
    public boolean getEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
