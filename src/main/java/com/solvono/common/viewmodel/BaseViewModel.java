/*
 * Base of the view models, carrying the key and the audit fields (who created and who last
 * modified a record, and when) with plain accessors; subclasses such as DataDictViewModel add
 * their own fields, and BaseController limits its view-model type to this class.
 */
package com.solvono.common.viewmodel;

import java.util.Date;

/**
 * 视图模型基类: the view-model side of BaseObject.
 */
public class BaseViewModel {

    private String id;
    private Date createdTime;
    private String creator;
    private Date modifiedTime;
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
