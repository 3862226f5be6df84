package com.solvono.data.service;

import com.solvono.common.model.DataDict;
import com.solvono.common.viewmodel.DataDictViewModel;

/**
 * 
 * @Description:数据字典业务类
 */
public class DataDictService<T extends DataDictViewModel, M extends DataDict> extends JrsfService<T, M> {

}
