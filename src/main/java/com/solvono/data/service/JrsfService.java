/*
 * Provides a generic CRUD, query and Excel import/export service for a view model type T and a
 * persisted model type M. Both types are read at runtime from the type arguments returned by
 * EvCommonTool.getParameterizedType(getClass()): index 0 is the view model and index 1 is the
 * model. Public methods convert between the two with viewModelToModel and modelToViewModel and
 * persist through the shared BaseDao. All writes pass through save, which fills in the id, audit
 * users and timestamps. The import paths, the export paths and the querydsl helpers sort and pager
 * reuse getObjects and this same conversion and save path.
 */
package com.solvono.data.service;

import com.alibaba.excel.write.handler.WriteHandler;
import com.alibaba.fastjson.JSONObject;
import com.solvono.common.annotation.JrsfEntity;
import com.solvono.common.annotation.JrsfViewModel;
import com.solvono.common.context.JrsfContextHolder;
import com.solvono.common.context.JrsfRequestContext;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.model.BaseObject;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvImport;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.I18nInternalTools;
import com.solvono.common.tools.ImportRowResult;
import com.solvono.common.tools.JrsfBeanUtils;
import com.solvono.common.tools.JrsfFileUtils;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.tools.ValidationUtils;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;
import com.solvono.data.dao.BaseDao;
import com.solvono.data.excel.ExcelWriteHandler;
import com.solvono.data.utils.JrsfExcelUtils;
import com.solvono.data.utils.JrsfdDataServiceUtils;
import com.querydsl.core.JoinExpression;
import com.querydsl.core.JoinType;
import com.querydsl.core.types.OrderSpecifier;
import com.querydsl.core.types.dsl.PathBuilder;
import com.querydsl.jpa.impl.JPAQuery;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

public class JrsfService<T extends BaseViewModel, M extends BaseObject> implements IJrsfService<T, M> {

    /**
     * Every persistence call in this class goes through this single DAO; getObjects also takes its
     * EntityManager from it to build JPA criteria queries.
     */
    @Autowired
    BaseDao dao;

    public BaseDao getDao() {
        return dao;
    }

    public void setDao(BaseDao dao) {
        this.dao = dao;
    }

    /**
     * Central write path used by add, update and importFile, so every stored model gets its id and
     * audit fields set here before dao.save.
     */
    protected void save(BaseObject bo) {
        if (EvString.isEmpty(bo.getId())) {
            bo.setId(EvString.getUUID());
        }
        String userId = null;
        JrsfRequestContext jrc = JrsfContextHolder.getCurrentContext();
        if (jrc != null && jrc.getPrincipal() != null) {
            userId = JrsfContextHolder.getCurrentContext().getPrincipal().getId();
            bo.setModifier(userId);
        }
        // The creator is kept once set, so later updates never overwrite it; with no principal in
        // the context it may be set to null.
        if (EvString.isEmpty(bo.getCreator())) {
            bo.setCreator(userId);
        }
        // A missing creation time, or one at or before the epoch (new Date(0)), is treated as
        // unset and replaced with the current time; any later value is preserved across updates.
        if (bo.getCreatedTime() == null || bo.getCreatedTime().equals(new Date(0)) || bo.getCreatedTime().before(new Date(0))) {
            bo.setCreatedTime(new Date());
        }
        // The modified time is always refreshed, whereas the modifier above only changes when the
        // request context carries a principal.
        bo.setModifiedTime(new Date());
        dao.save(bo);
    }

    protected void delete(BaseObject model) {
        dao.delete(model);
    }

    /**
     * Copies the business fields first, excluding the keys of getBaseViewModelField, and then
     * copies each base audit field only when the view model has a value, so a blank id or creator
     * never wipes what the model already holds.
     */
    protected void viewModelToModel(BaseViewModel viewModel, BaseObject model) {
        EvCommonTool.cloneFromAToB(viewModel, model, true, false, EvCommonTool.getBaseViewModelField().keySet());
        if (!EvString.isEmpty(viewModel.getId())) {
            model.setId(viewModel.getId());
        }
        if (viewModel.getCreatedTime() != null) {
            model.setCreatedTime(viewModel.getCreatedTime());
        }
        if (!EvString.isEmpty(viewModel.getCreator())) {
            model.setCreator(viewModel.getCreator());
        }
        if (viewModel.getModifiedTime() != null) {
            model.setModifiedTime(viewModel.getModifiedTime());
        }
        if (!EvString.isEmpty(viewModel.getModifier())) {
            model.setModifier(viewModel.getModifier());
        }
    }

    /**
     * Copying in this direction includes every field, so after a save the caller's view model gets
     * back the generated id and audit values.
     */
    protected void modelToViewModel(BaseObject model, BaseViewModel viewModel) {
        EvCommonTool.cloneFromAToB(model, viewModel, true, true, null);
    }

    /**
     * Runs in one transaction in a fixed order: deletes, then inserts, then updates. A null or
     * empty list is skipped, so callers may pass null for any operation they do not need.
     */
    @Transactional
    public void saveObjects(List<T> insertObjects, List<T> updateObjects, List<T> deleteObjects) {
        if (deleteObjects != null && deleteObjects.size() > 0) {
            for (T delObj : deleteObjects) {
                // Deletion is by id only, so the rest of each view model in deleteObjects is
                // ignored.
                delete(delObj.getId());
            }
        }
        if (insertObjects != null && insertObjects.size() > 0) {
            for (T insertObj : insertObjects) {
                add(insertObj);
            }
        }
        if (updateObjects != null && updateObjects.size() > 0) {
            for (T updateObj : updateObjects) {
                update(updateObj);
            }
        }
    }

    /**
     * Creates a fresh M via its no-argument constructor, fills it from the view model, saves it
     * and writes the stored state back into the same view model instance, which is then returned.
     */
    @Transactional
    public T add(T viewModel) {
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<M> clazz = (Class<M>) pt.getActualTypeArguments()[1];
        M model = null;
        try {
            model = clazz.newInstance();
        } catch (Exception e) {
            // Reflection failures, such as a model class without an accessible no-argument
            // constructor, are wrapped so callers only see JrsfServiceException.
            throw new JrsfServiceException(e);
        }
        viewModelToModel(viewModel, model);
        save(model);
        modelToViewModel(model, viewModel);
        return viewModel;
    }

    @Transactional
    public void delete(String id) {
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<M> clazz = (Class<M>) pt.getActualTypeArguments()[1];
        // An unknown id is not an error: the lookup returns null and nothing is deleted.
        M model = dao.getObjectByKey(clazz, id);
        if (model != null) {
            delete(model);
        }
    }

    /**
     * Loads the existing row by the view model's id and merges the incoming values into it. If no
     * row is found, nothing is saved and the view model is returned unchanged.
     */
    @Transactional
    public T update(T viewModel) {
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<M> clazz = (Class<M>) pt.getActualTypeArguments()[1];
        M model = dao.getObjectByKey(clazz, viewModel.getId());
        if (model != null) {
            viewModelToModel(viewModel, model);
            save(model);
            modelToViewModel(model, viewModel);
        }
        return viewModel;
    }

    /**
     * Returns null when no model exists for the id; otherwise it returns a new T filled from the
     * model.
     */
    public T getObjectByKey(String id) {
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<M> clazz = (Class<M>) pt.getActualTypeArguments()[1];
        M model = dao.getObjectByKey(clazz, id);

        Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];
        T viewModel = null;
        try {
            viewModel = clazzT.newInstance();
        } catch (Exception e) {
            throw new JrsfServiceException(e);
        }
        if (model == null) {
            return null;
        }
        modelToViewModel(model, viewModel);
        return viewModel;
    }

    /**
     * The condition string is parsed as JSON into T, so for example {"name":"abc"} becomes a view
     * model used as an equality filter; an empty condition means no filtering.
     */
    public ResultSet<T> getObjects(String condition, int pageSize, int pageIndex, String orderBy) {
        T viewModel = null;
        if (!StringUtils.isEmpty(condition)) {
            ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
            Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];
            viewModel = JSONObject.parseObject(condition, clazzT);
        }
        return getObjects(viewModel, condition, pageSize, pageIndex, orderBy);
    }

    /**
     * Builds two criteria queries over M, one for the page rows and one for the total count. The
     * count query has its own root and its own predicate list because a criteria Root belongs to
     * the query it was created from.
     */
    public ResultSet<T> getObjects(T viewModel, String condition, int pageSize, int pageIndex, String orderBy) {
        ResultSet<T> rs = new ResultSet<>();
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<M> clazzM = (Class<M>) pt.getActualTypeArguments()[1];
        EntityManager entityManager = dao.getEntityManager();
        CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();

        CriteriaQuery criteriaQuery = criteriaBuilder.createQuery(clazzM);
        CriteriaQuery criteriaCount = criteriaBuilder.createQuery(Long.class);

        Root root = criteriaQuery.from(clazzM);
        Root rootCount = criteriaCount.from(clazzM);
        criteriaQuery = criteriaQuery.select(root);
        // Counts by the id attribute, so every model type used here must expose a property named
        // id.
        criteriaCount = criteriaCount.select(criteriaBuilder.count(rootCount.get("id")));

        M condModel = null;
        try {
            condModel = clazzM.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Query-by-example: the view model is copied onto a blank M, and each property returned by
        // getProperties becomes an equality predicate on both queries, joined with AND.
        if (viewModel != null && condModel != null) {
            JrsfBeanUtils.copyProperties(viewModel, condModel, true);
            Map<String, Object> values = JrsfBeanUtils.getProperties(condModel, true);
            List<Predicate> predicates = new ArrayList<>();
            List<Predicate> countPredicates = new ArrayList<>();
            for (String name : values.keySet()) {
                predicates.add(criteriaBuilder.equal(root.get(name), values.get(name)));
                countPredicates.add(criteriaBuilder.equal(rootCount.get(name), values.get(name)));
            }
            criteriaQuery = criteriaQuery.where(predicates.toArray(new Predicate[0]));
            criteriaCount = criteriaCount.where(countPredicates.toArray(new Predicate[0]));
        }
        // The total is computed with the filters only, before sorting and paging, so it reflects
        // every matching row rather than the page size.
        Long count = (Long) entityManager.createQuery(criteriaCount).getSingleResult();
        rs.setTotal(count.intValue());
        // orderBy holds clauses separated by semicolons, each made of a property and an optional
        // direction separated by a space. For example "name desc;code" sorts by name descending
        // and then by code ascending.
        if (!StringUtils.isEmpty(orderBy)) {
            String[] arrOrderBy = orderBy.split(";");
            List<Order> sortOrders = new ArrayList<>();
            for (String ob : arrOrderBy) {
                if (!StringUtils.isEmpty(ob)) {
                    String[] arrOb = ob.split(" ");
                    if (arrOb.length == 0 || StringUtils.isEmpty(arrOb[0])) {
                        continue;
                    }
                    String sc = "asc";
                    if (arrOb.length > 1) {
                        sc = arrOb[1];
                    }
                    Order order = null;
                    // The direction match is case-sensitive: only the exact text "desc" sorts
                    // descending, and any other word falls back to ascending.
                    if ("desc".equals(sc)) {
                        order = criteriaBuilder.desc(root.get(EvString.toString(arrOb[0])));
                    } else {
                        order = criteriaBuilder.asc(root.get(EvString.toString(arrOb[0])));
                    }
                    sortOrders.add(order);
                }
            }
            if (sortOrders.size() > 0) {
                criteriaQuery = criteriaQuery.orderBy(sortOrders);
            }
        } else {
            // Without an orderBy, rows come newest first by createdTime, so M must have that
            // attribute.
            criteriaQuery = criteriaQuery.orderBy(criteriaBuilder.desc(root.get("createdTime")));
        }
        Query rowQuery = entityManager.createQuery(criteriaQuery);
        // Paging applies only when both values are positive and pageIndex starts at 1. For example
        // pageSize 20 with pageIndex 3 skips 20*(3-1)=40 rows and returns at most 20; otherwise
        // every matching row is returned.
        if (pageSize > 0 && pageIndex > 0) {
            rowQuery = rowQuery.setFirstResult(pageSize * (pageIndex - 1)).setMaxResults(pageSize);
        }
        List<M> result = rowQuery.getResultList();

        List<T> lstResult = new ArrayList<>();
        Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];
        for (M model : result) {
            try {
                // A new T is created for each row; reusing the viewModel variable here does not
                // affect the filter, which was already applied.
                viewModel = clazzT.newInstance();
            } catch (Exception e) {
                throw new JrsfServiceException(e);
            }
            modelToViewModel(model, viewModel);
            lstResult.add(viewModel);
        }
        rs.setRows(lstResult);

        return rs;
    }

    /**
     * Imports every sheet of an uploaded workbook, validating each row and matching it to existing
     * data by unique field. A sheet is saved only when all of its rows are valid, and a per-sheet
     * list of row results is returned.
     */
    @Transactional
    public Map<String, List<ImportRowResult>> importFile(FileViewModel fileViewModel) {
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];
        Class<M> clazzM = (Class<M>) pt.getActualTypeArguments()[1];

        // A fresh UUID is prefixed to the client file name so that concurrent uploads get distinct
        // temporary files, and the file type, if given, becomes the extension.
        String fileName = JrsfFileUtils.getFullPath("tmp/import/" + EvString.getUUID() + fileViewModel.getFileName());
        if (!EvString.isEmpty(fileViewModel.getFileType())) {
            fileName += ("." + fileViewModel.getFileType());
        }
        // The combined name is normalized and must resolve strictly inside tmp/import/, so a file
        // name containing ../ segments is rejected before anything is written.
        if (!isInsideFolder(fileName, JrsfFileUtils.getFullPath("tmp/import/"))) {
            throw new IllegalArgumentException("Invalid file name: " + fileViewModel.getFileName());
        }
        File file = EvCommonTool.base64ToFile(fileViewModel.getBase64(), fileName);
        Map<String, List<Map<String, Object>>> fileMap = EvImport.excelToMap(file, clazzT);
        Map<String, List<ImportRowResult>> backMsgList = new HashMap<>();
        try {
            for (String table : fileMap.keySet()) {                                                  //Sheet name
                List<ImportRowResult> msgList = new ArrayList<>();                                       //返回的信息
                // Foreign key columns in the sheet rows are resolved to ids through the DAO before
                // the rows are turned into view models.
                JrsfdDataServiceUtils.foreignKeyKeyToID(fileMap.get(table), clazzT, clazzM, dao);    //外键处理
                List<M> saveList = new ArrayList<>();
                for (Map<String, Object> map : fileMap.get(table)) {                                     //Sheet内容
                    T t = EvCommonTool.mapToBaseViewModel(map, clazzT);
                    ImportRowResult irr = new ImportRowResult(t);                                         //需要返回的结果
                    // A null conversion result means the row's columns did not map onto T, and the
                    // row is reported with the incorrect-column message.
                    if (t != null) {
                        irr = ValidationUtils.validateGetErrProp(t);                                        //校验结果
                        // Only rows with no validation errors become save candidates; rows with
                        // errors keep their error list and are never added to saveList.
                        if (irr == null || irr.getErrList() == null || irr.getErrList().size() == 0) {        //有效数据(未循环到空)
                            M oldModel = JrsfdDataServiceUtils.getModelByUniqueField(map, clazzT, clazzM, dao);      //查询现有数据-依靠唯一标识查询
                            if (oldModel == null) {                                             //新增
                                M newM = clazzM.newInstance();
                                viewModelToModel(t, newM);
                                saveList.add(newM);
                                irr.addErrMsg(null, "-1", I18nInternalTools.getMessage("import.add.success"));
                            } else {                                                          //修改
                                // For an update the existing id, creation time and creator are
                                // carried onto the incoming row, so viewModelToModel keeps the
                                // row's identity and original audit data.
                                t.setId(oldModel.getId());
                                t.setCreatedTime(oldModel.getCreatedTime());
                                t.setCreator(oldModel.getCreator());
                                viewModelToModel(t, oldModel);
                                saveList.add(oldModel);
                                irr.addErrMsg(null, "-1", I18nInternalTools.getMessage("import.update.success"));
                            }
                        }
                    } else {
                        irr.addErrMsg(null, "0", I18nInternalTools.getMessage("import.incorrect.column"));
                    }
                    msgList.add(irr);
                }
                // 保存数据
                if (saveList.size() == fileMap.get(table).size()) {    //明细的全部数据符合的情况下，进行保存
                    // Each row adds at most one entry to saveList, so equal sizes mean every row
                    // in the sheet passed. Only then is anything saved, which makes each sheet
                    // all-or-nothing.
                    for (M m : saveList) {
                        save(m);
                    }
                } else {                            //模拟
                    // When any row fails, nothing in the sheet is saved, and the success messages
                    // on the passing rows are rewritten to the corresponding check messages.
                    for (ImportRowResult msg : msgList) {
                        msg.getErrList().forEach(eo -> {
                            ImportRowResult.CheckRowError cre = (ImportRowResult.CheckRowError) eo;
                            cre.setErrMsg(cre.getErrMsg().replaceAll(I18nInternalTools.getMessage("import.add.success"), I18nInternalTools.getMessage("import.add.check")));
                            cre.setErrMsg(cre.getErrMsg().replaceAll(I18nInternalTools.getMessage("import.update.success"), I18nInternalTools.getMessage("import.update.check")));
                        });
                    }
                }
                // 最终返回的数据
                backMsgList.put(table, msgList);
            }
        } catch (Exception ex) {
            // On an exception the whole result is replaced with a single message list stored under
            // the first sheet's name, and the results gathered for earlier sheets are dropped.
            EvLog.error(ex);
            List msgList = new ArrayList();
            msgList.add(EvCommonTool.getExceptionMsg(ex));
            backMsgList.put(fileMap.keySet().iterator().next(), msgList);
            return backMsgList;
        } finally {
            // The temporary upload is deleted whether the import succeeds, fails or returns early
            // from the catch block.
            EvCommonTool.deleteFileOrDire(file.getAbsolutePath());      //删除文件
        }

        return backMsgList;
    }

    /**
     * Both paths are made absolute and normalized before comparison, so "." and ".." segments
     * cannot make a path appear to be under the folder; the folder itself does not count as
     * inside.
     */
    private static boolean isInsideFolder(String filePath, String folderPath) {
        java.nio.file.Path folder = new File(folderPath).toPath().toAbsolutePath().normalize();
        java.nio.file.Path target = new File(filePath).toPath().toAbsolutePath().normalize();
        return target.startsWith(folder) && !target.equals(folder);
    }

    /**
     * Exports one page of the getObjects results, with the same paging and condition rules, as a
     * single-sheet xls file whose name is the view model's simple class name.
     */
    public FileViewModel exportFile(String condition, int pageSize, int pageIndex, String orderBy) {
        List<Map<String, Object>> backList = new ArrayList<>();                                //sheet内容
        Map<String, List<Map<String, Object>>> backMap = new HashMap<>();                     //多个sheet
        //处理数据
        ResultSet<T> list = getObjects(condition, pageSize, pageIndex, orderBy);
        for (T t : list.getRows()) {
            Map<String, Object> map = EvCommonTool.baseViewModelToMap(t);
            if (map != null) {
                backList.add(map);
            }
        }
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];
        //处理数据为空的情况
        if (backList.size() == 0) {
            // With no matching rows, a map built from a blank T is added, so the sheet still
            // contains one row with the view model's fields.
            try {
                Map<String, Object> map = EvCommonTool.baseViewModelToMap(clazzT.newInstance());
                if (map != null) {
                    backList.add(map);
                }
            } catch (Exception e) {
                EvLog.error(e);
            }
        }

        backMap.put("Sheet1", backList);

        return EvImport.mapToExcel(backMap, clazzT.getSimpleName() + "." + EvImport.ExcelType.xls.name());
    }

    /**
     * Reads the uploaded workbook into a list of T and passes it to the list overload, which
     * subclasses can override with their own handling.
     */
    @Transactional
    public Object excelImport(MultipartFile excelFile, Map<String, Object> params) {
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];
        List<T> rows = JrsfExcelUtils.readExcel(clazzT, excelFile);
        return excelImport(rows, params);
    }

    /**
     * By default every row is inserted through saveObjects as a new record, without any
     * unique-field matching, and the method returns null.
     */
    public Object excelImport(List<T> impData, Map<String, Object> params) {
        saveObjects(impData, null, null);
        return null;
    }

    /**
     * Streams the query result to the response as an xlsx file through JrsfExcelUtils, using write
     * handlers declared with the ExcelWriteHandler annotation on T, if there are any.
     */
    public void excelExport(String condition, int pageSize, int pageIndex, String orderBy) {
        //获取数据
        ResultSet rs = getObjects(condition, pageSize, pageIndex, orderBy);
        //Excel 列名
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];

        // With a JrsfViewModel annotation, a non-empty displayName gives the file name; without
        // the annotation the name comes from the service class.
        JrsfViewModel annotation = clazzT.getAnnotation(JrsfViewModel.class);

        String fileName = null;
        Class<? extends WriteHandler>[] arrWriteHandler = null;
        if (annotation != null) {
            if (!StringUtils.isEmpty(annotation.displayName())) {
                String displayName = annotation.displayName();
                fileName = displayName + ".xlsx";
            }
        } else {
            String resName = getClass().getSimpleName();
            // Strips a trailing "Service", which is 7 characters long; for example UserService
            // gives User.xlsx.
            if (resName.endsWith("Service")) {
                resName = resName.substring(0, resName.length() - 7);
            }
            fileName = resName + ".xlsx";
        }

        ExcelWriteHandler handlerAnnotation = clazzT.getAnnotation(ExcelWriteHandler.class);
        if (handlerAnnotation != null && handlerAnnotation.type() != null && handlerAnnotation.type().length > 0) {
            arrWriteHandler = handlerAnnotation.type();
        }

        JrsfExcelUtils.responseExcel(fileName, clazzT, rs.getRows(), arrWriteHandler);
        // The rows are cleared once the response is written, so the result list does not stay in
        // memory.
        rs.getRows().clear();
    }



    /**
     * 排序 与JrsfEntity注解配合，查找该属性对应的实体属性，并获取然后进行排序
     *
     * @param query      待排序的query
     * @param sortString 排序的属性
     */
    public void sort(JPAQuery query, String sortString) {
        // Uses the service's own view model type as the source of the JrsfEntity annotations that
        // map sort fields.
        ParameterizedType pt = EvCommonTool.getParameterizedType(getClass());
        Class<T> clazzT = (Class<T>) pt.getActualTypeArguments()[0];
        sort(query, sortString, clazzT);
    }

    /**
     * 排序 与JrsfEntity注解配合，查找该属性对应的实体属性，并获取然后进行排序
     *
     * @param query         待排序的query
     * @param sortString    排序的属性
     * @param clsViewModel 视图模型的字节码
     */
    public void sort(JPAQuery query, String sortString, Class<? extends BaseViewModel> clsViewModel) {
        // 多个排序条件用;分隔
        String[] arrSort = sortString.split(";");
        for (String sort : arrSort) {
            if (StringUtils.hasText(sort)) {
                String[] arrSortDetail = sort.split(" ");
                // Each clause is a view model field name plus an optional direction; here "desc"
                // is matched case-insensitively, unlike in getObjects.
                String fieldName = arrSortDetail[0];
                com.querydsl.core.types.Order order = com.querydsl.core.types.Order.ASC;
                // 升序还是降序，没有排序关键词默认为升序，排序关键词为desc为降序
                if (arrSortDetail.length > 1 && arrSortDetail[1].toLowerCase().equals("desc")) {
                    order = com.querydsl.core.types.Order.DESC;
                }

                // 寻找fieldName对应的属性
                Field field = null;
                try {
                    // getDeclaredField only finds fields declared on clsViewModel itself, so
                    // inherited fields and unknown names are skipped without an error.
                    field = clsViewModel.getDeclaredField(fieldName);
                } catch (Exception e) {
                    // 找不到属性，跳过排序
                    continue;
                }

                JrsfEntity jrsfEntity = field.getDeclaredAnnotation(JrsfEntity.class);
                Class entityClass = null;
                String fName = fieldName;
                if (jrsfEntity != null) {
                    // BaseObject is treated as "no entity given", which keeps entityClass null so
                    // the default root join is used; a non-empty field value renames the property
                    // that is sorted on.
                    if (!BaseObject.class.equals(jrsfEntity.entity())) {
                        entityClass = jrsfEntity.entity();
                    }
                    if (StringUtils.hasText(jrsfEntity.field())) {
                        fName = jrsfEntity.field();
                    }
                }

                // Finds which joined entity of the query to sort on: the first DEFAULT join when
                // no entity class is set, otherwise the first join whose target type equals the
                // class named in JrsfEntity.
                List<JoinExpression> joinExpressions = query.getMetadata().getJoins();
                PathBuilder<Entity> entityPath = null;
                for (JoinExpression joinExpression : joinExpressions) {
                    if (entityClass == null && JoinType.DEFAULT.equals(joinExpression.getType())) {
                        // 默认第一个
                        entityPath = new PathBuilder<>(Entity.class, joinExpression.getTarget().toString());
                        break;
                    }

                    if (joinExpression.getTarget().getType().equals(entityClass)) {
                        // The path is rebuilt from the join target's string form, so the order
                        // refers to the same alias used in the query's from or join clause.
                        entityPath = new PathBuilder<>(Entity.class, joinExpression.getTarget().toString());
                        break;
                    }
                }

                // If no join matches, for example because the entity was not joined, the clause is
                // silently ignored and the query's ordering is left as it was.
                if (entityPath != null) {
                    PathBuilder<Object> path = entityPath.get(fName);
                    OrderSpecifier orderSpecifier = new OrderSpecifier(order, path);
                    query.orderBy(orderSpecifier);
                }
            }
        }
    }

    /**
     * 分页
     *
     * @param query     待分页的query
     * @param pageSize  每页多少条
     * @param pageIndex 第几页，从1开始
     */
    public void pager(JPAQuery query, int pageSize, int pageIndex) {
        // Invalid values are normalized instead of rejected: a page size below 1 becomes 100 and
        // an index below 1 becomes 1. For example (0, 0) gives offset 0 and limit 100, and (10, 3)
        // gives offset 20 and limit 10.
        if (pageSize < 1) {
            pageSize = 100;
        }
        if (pageIndex < 1) {
            pageIndex = 1;
        }
        // 第几页，并不是从0开始
        query.offset(pageSize * (pageIndex - 1)).limit(pageSize);
    }
}
