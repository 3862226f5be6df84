/*
 * Data-dictionary entry as a view model with Lombok accessors; editable is a primitive boolean, so
 * its getter is isEditable and it defaults to false.
 */
package com.solvono.common.viewmodel;

import lombok.Getter;
import lombok.Setter;

/**
 * 数据字典视图模型: mirrors DataDict, whose fields are copied by name.
 */
@Getter
@Setter
public class DataDictViewModel extends BaseViewModel {
    private String dname;
    private Integer dvalue;
    private String description;
    private Integer typeId;
    private String parentId;
    private String power;
    private String dcode;
    private String dgroup;
    private Integer maxValue;
    private Integer viewType;
    private boolean editable;
}
