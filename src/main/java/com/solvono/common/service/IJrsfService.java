package com.solvono.common.service;

import com.solvono.common.model.BaseObject;
import com.solvono.common.tools.ImportRowResult;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;

import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

//服务接口定义
public interface IJrsfService<T extends BaseViewModel, M extends BaseObject> {
    T add(T obj);

    void delete(String id);

    T update(T obj);

    T getObjectByKey(String key);

    /**
     * Takes separate insert, update and delete lists. The cross service posts all three to
     * resName/batch when no local service exists.
     */
    void saveObjects(List<T> insertObjects, List<T> updateObjects, List<T> deleteObjects);

    ResultSet<T> getObjects(String condition, int pageSize, int pageIndex, String orderitems);

    ResultSet<T> getObjects(T param, String condition, int pageSize, int pageIndex, String orderitems);

    /**
     * The returned map holds per-row import results grouped by key.
     */
    Map<String, List<ImportRowResult>> importFile(FileViewModel fvm);

    /**
     * Takes the same paging arguments as getObjects and returns the file as a FileViewModel.
     */
    FileViewModel exportFile(String condition, int pageSize, int pageIndex, String orderitems);

    /**
     * Excel导入
     *
     * @param excelFile 上传的Excel文件
     * @param params    参数对象
     * @return 导入结果，默认返回null
     */
    default Object excelImport(MultipartFile excelFile, Map<String, Object> params) {
        // 默认什么都不做，由业务类重载
        return null;
    }

    /**
     * 处理导入数据
     *
     * @param impData 导入的业务数据
     * @param params  参数对象
     * @return 处理结果，默认返回null
     */
    default Object excelImport(List<T> impData, Map<String, Object> params) {
        // 默认什么都不做，由业务类重载
        return null;
    }

    /**
     * Excel导出
     *
     * @param condition 查询条件
     * @param pageSize  分页大小
     * @param pageIndex 页码
     * @param orderBy   排序字段
     */
    default void excelExport(String condition, int pageSize, int pageIndex, String orderBy) {
        // 默认什么都不做，由业务类重载
    }
}
