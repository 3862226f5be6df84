/*
 * JPA superclass that gives each entity a string id and four audit columns. JPA maps the fields
 * directly, so these getters and setters are plain accessors that mapping does not use.
 */
package com.solvono.common.model;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import java.util.Date;

/**
 * 实体基类: the id is assigned by the caller (32-char UUID), the audit fields by the services.
 */
@MappedSuperclass
@Access(AccessType.FIELD)
public class BaseObject {

    /**
     * No generator is declared, so the id must be set before saving, and it holds at most 32
     * characters.
     */
    @Id
    @Column(name = "id", length = 32)
    private String id;
    /**
     * Queries through JPA or Querydsl use the field name createdTime, while native SQL uses the
     * column createdtime; the other audit fields follow the same pattern.
     */
    @Column(name = "createdtime")
    private Date createdTime;
    @Column(name = "creator")
    private String creator;
    @Column(name = "modifiedtime")
    private Date modifiedTime;
    @Column(name = "modifier")
    private String modifier;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Date getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(Date modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getModifier() {
        return modifier;
    }

    public void setModifier(String modifier) {
        this.modifier = modifier;
    }
}
