/*
 * Helpers for importing view-model data: one replaces foreign-key business keys in raw row maps
 * with the referenced entity's id, the other finds an existing entity matching a view model's
 * unique-marked fields. Both read EvFieldAnnotation through reflection and query through a
 * BaseDao. For a foreign key, the model class comes from the annotation's view-model name with its
 * last nine characters removed, loaded from clazzM's package, so referenced models must sit in
 * that same package.
 */
package com.solvono.data.utils;

import com.solvono.common.annotation.AnnotationUtils;
import com.solvono.common.annotation.EvFieldAnnotation;
import com.solvono.common.model.BaseObject;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.data.dao.BaseDao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

public class JrsfdDataServiceUtils {

    /**
     * 如果属性中有外键, 则将外键的值由key转换为id,关联M对应的VM
     */
    public static <T extends BaseViewModel, M extends BaseObject> void foreignKeyKeyToID(
            List<Map<String, Object>> listMap, Class<T> clazzT, Class<M> clazzM, BaseDao dao) throws ClassNotFoundException {

        Map<String, EvFieldAnnotation> annotMap = AnnotationUtils.getForeignKeyAnnotation(clazzT);
        if (annotMap != null && annotMap.size() > 0) {
            String modelPackage = clazzM.getPackage().getName();
            //查询属性注释有外键的所有属性
            for (String fkName : annotMap.keySet()) {
                try {
                    //foreignKey="C_MachineViewModel.code" or "C_MachineViewModel.code:key"
                    String foreignKey = annotMap.get(fkName).foreignKey();
                    String fkColNameInVM = fkName;
                    // For "C_MachineViewModel.code:key" this yields ["C_MachineViewModel.code",
                    // "key"], so the id is written to "key"; without a colon the annotated field
                    // itself is overwritten.
                    String[] fkColNames = annotMap.get(fkName).foreignKey().split(":");
                    if(fkColNames.length == 2)
                        fkColNameInVM = fkColNames[1];

                    //获取前半部分
                    String viewModelName = foreignKey.split("\\.")[0];
                    //去掉"ViewModel"后缀得到Model类名
                    viewModelName = viewModelName.substring(0, viewModelName.length() - 9);
                    // "C_MachineViewModel" becomes "C_Machine", loaded as modelPackage +
                    // ".C_Machine"; a missing class throws ClassNotFoundException.
                    Class<M> clazz = (Class<M>) Class.forName(modelPackage + "." + viewModelName);
                    // Loads every row of the referenced table once per foreign-key field and
                    // matches in memory, so the cost grows with that table's size.
                    Query query = dao.createQuery(clazz);
                    List<Map<String, Object>> keyMapList = new ArrayList<>();
                    for (M m :(List<M>) query.getResultList()) {
                        keyMapList.add(EvCommonTool.objectToMap(m));
                    }

                    for (Map<String, Object> sourceMap : listMap) {
                        // Rows whose key is null are left untouched.
                        Object oldObj = sourceMap.get(fkName);
                        // 外键数据都有的情况下才做处理
                        if(oldObj != null){
                            //外键关联属性名
                            final String finalForeignKey = annotMap.get(fkName).foreignKey().split("\\.")[1].split(":")[0];
                            Map<String, Object> modelMap = EvCommonTool.findObject(keyMapList, (o1)->{
                                if(o1.get(finalForeignKey) != null && sourceMap.get(fkName) != null) {
                                    // Compares string forms, so a numeric 5 and a string "5" count
                                    // as equal.
                                    return o1.get(finalForeignKey).toString().equals(sourceMap.get(fkName).toString());
                                }
                                return false;
                            });

                            // An unmatched key sets the target column to null rather than keeping
                            // the raw key.
                            if (modelMap != null)
                                sourceMap.put(fkColNameInVM, modelMap.get("id"));
                            else
                                sourceMap.put(fkColNameInVM, null);
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }
    }

    /**
     * 按VM中标记为unique的属性查询已存在的Model, 没有则返回null
     */
    public static <T extends BaseViewModel, M extends BaseObject> M getModelByUniqueField(
            Map<String, Object> map,
            Class<T> clazzT,
            Class<M> clazzM,
            BaseDao dao){
        Map<String, Object> needCheckUniqueFieldMap = new HashMap<>();
        for(Field field : EvCommonTool.getClassAllField(clazzT).values()) {
            EvFieldAnnotation annot = field.getAnnotation(EvFieldAnnotation.class);
            // A unique field absent from the map is still added with a null value.
            if (annot != null && annot.unique())
                needCheckUniqueFieldMap.put(field.getName(), map.get(field.getName()));
        }
        if (needCheckUniqueFieldMap.size() > 0) {
            EntityManager entityManager = dao.getEntityManager();
            CriteriaBuilder builder = entityManager.getCriteriaBuilder();
            CriteriaQuery<M> criteria = builder.createQuery(clazzM);
            Root<M> root = criteria.from(clazzM);
            criteria.select(root);
            List<Predicate> predicates = new ArrayList<>();
            for (String fieldName : needCheckUniqueFieldMap.keySet()) {
                // Field names come from the view model, so each must also be an attribute of M, or
                // building the query fails.
                predicates.add(builder.equal(root.get(fieldName), needCheckUniqueFieldMap.get(fieldName)));
            }
            // The predicates are combined with AND, so when both code and name are unique an
            // entity matching only the code is not found.
            criteria = criteria.where(predicates.toArray(new Predicate[0]));
            List<M> oldList = entityManager.createQuery(criteria).getResultList();
            // Only the first match is returned if several exist.
            return oldList.size() >0 ? oldList.get(0) : null;
        }
        // Also reached when the view model has no unique-marked fields.
        return null;
    }
}
