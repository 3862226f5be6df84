/*
 * Data access over a container-injected JPA EntityManager. Save, update, delete, key lookup and
 * createQuery catch any failure and rethrow it as JrsfDaoException. The list methods build
 * Criteria queries over a whole entity type. The map-based variant adds an optional column
 * projection and equality filters. It then rebuilds partial entities through their setters by
 * reflection.
 */
package com.solvono.data.dao;

import com.solvono.common.exception.JrsfDaoException;
import com.solvono.common.model.BaseObject;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.JrsfConvertUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;

import org.springframework.stereotype.Service;

@Service
public class BaseDao {

	/**
	 * Injected by the persistence container; the setter lets other code replace it.
	 */
	@PersistenceContext
	EntityManager entityManager;

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}

	/*** 保存实体 ***/
	public <T extends BaseObject> void save(T model) {
		try {
			// persist makes the model managed, so the insert may only run at flush or commit, and
			// constraint errors can surface there rather than here.
			entityManager.persist(model);
		} catch (Exception e) {
			throw new JrsfDaoException(e);
		}
	}

	/*** 删除实体方法 ***/
	public void delete(BaseObject bo) {
		try {
			entityManager.remove(bo);
		} catch (Exception e) {
			throw new JrsfDaoException(e);
		}
	}

	/*** 更新实体 ***/
	public <T extends BaseObject> void update(T model) {
		try {
			// merge returns a managed copy that is discarded here, so the passed model itself
			// stays detached.
			entityManager.merge(model);
		} catch (Exception e) {
			throw new JrsfDaoException(e);
		}
	}

	/*** 根据实体主键获取实体 ***/
	public <T> T getObjectByKey(Class<T> clazz, String id) {
		try {
			// find returns null when no row has this key.
			return entityManager.find(clazz, id);
		} catch (Exception e) {
			throw new JrsfDaoException(e);
		}
	}

	/*** 创建实体查询 ***/
	public <T extends BaseObject> Query createQuery(Class<T> clazz) {
		try {
			CriteriaBuilder cb = entityManager.getCriteriaBuilder();

			/*** 创建查询条件的容器待查询实体呢类型 ***/
			CriteriaQuery<T> cq = cb.createQuery(clazz);

			/*** 指定待查询的实体 ***/
			Root<T> root = cq.from(clazz);

			/*** 指定结果 ***/
			cq.select(root);

			// Returned unexecuted, so the caller can set paging before reading results.
			return entityManager.createQuery(cq);
		} catch (Exception e) {
			throw new JrsfDaoException(e);
		}
	}


	/*** 获取数据列表 ***/
	public <T extends BaseObject> List<T> getObjects(Class<T> clazz) {

		CriteriaBuilder cb = entityManager.getCriteriaBuilder();

		/*** 创建查询条件的容器待查询实体呢类型 ***/
		CriteriaQuery<T> cq = cb.createQuery(clazz);

		/*** 指定待查询的实体 ***/
		Root<T> root = cq.from(clazz);

		/*** 指定结果 ***/
		cq.select(root);

		Query q = entityManager.createQuery(cq);

		// Unlike the other methods, persistence errors here propagate unwrapped.
		return q.getResultList();
	}

	/*** 按条件获取数据列表，可只查询指定属性 ***/
	public <T extends BaseObject> List<T> getObjects(Class<T> clazz, Map<String, Object> conditionMap,
			String... selectField) {
		List<T> backList = new ArrayList<T>();
		try {
			CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
			CriteriaQuery<Tuple> criteriaQuery = criteriaBuilder.createTupleQuery();

			Root<T> root = criteriaQuery.from(clazz);// 构建时不需要select，主要用于在设置条件和排序时使用
			// 反射到所有字段
			Map<String, Field> fieldsMap = EvCommonTool.getClassAllField(clazz);
			List<Method> selectList = new ArrayList<Method>();

			// Names missing from fieldsMap are skipped silently. selectList and the projection
			// grow together, so tuple position i maps to setter i.
			if (null != selectField && selectField.length != 0) {
				// select
				List<Selection<?>> list = new ArrayList<Selection<?>>();
				for (String s : selectField) {
					if (fieldsMap.containsKey(s)) {
						list.add(root.get(s));// root对应bean
						// Builds the setter name from the field name and looks it up ignoring
						// case. For example, "name" finds setName for tuple column 0.
						selectList.add(EvCommonTool.getMethodIgnoreCase(clazz, "set" + s, true));
					}
				}
				criteriaQuery = criteriaQuery.multiselect(list);// 可多个字段
			} else {
				// 查询全部字段
				criteriaQuery = criteriaQuery.multiselect(root);
			}

			// where
			if (conditionMap != null) {
				// Each condition key naming a real field adds an equality predicate, and all of
				// them are ANDed. If no key matches, no where clause is set and every row is
				// returned.
				List<Predicate> predicates = new ArrayList<Predicate>();
				for (Object fieldName : conditionMap.keySet()) {
					if (fieldsMap.containsKey(fieldName))
						// 存在此字段
						predicates.add(criteriaBuilder.equal(root.get(EvString.toString(fieldName)),
								conditionMap.get(fieldName)));
				}
				if (!predicates.isEmpty()) {
					criteriaQuery = criteriaQuery.where(predicates.toArray(new Predicate[0]));
				}
			}

			TypedQuery<Tuple> query = entityManager.createQuery(criteriaQuery);
			List<Tuple> result = query.getResultList();
			if (selectList.size() == 0) {
				for (Object obj : result) {
					if (obj instanceof Tuple) {
						Tuple tuple = (Tuple) obj;
						if (tuple != null) {
							backList.add(tuple.get(0, clazz));
						}
					}
				}
			} else {
				// 只查询指定属性
				for (Object obj : result) {
					if (obj instanceof Tuple) {
						Tuple tuple = (Tuple) obj;
						if (tuple != null) {
							// Requires a no-arg constructor; columns that are not selected keep
							// their default values.
							T newt = clazz.newInstance();
							int index = 0;
							for (Method m : selectList) {
								// The index still advances at the end of the loop for a null
								// setter, so later columns keep their alignment.
								if (null != m) {
									// method不为空
									Object setObj = JrsfConvertUtils.convertObj(tuple.get(index),
											m.getParameterTypes()[0]);
									m.invoke(newt, setObj);
								}
								index++;
							}
							backList.add(newt);
						}
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is logged and thrown to the caller.
			EvLog.error(ex);
			throw new JrsfDaoException(ex);
		}
		// An empty result yields an empty list, never null.
		return backList;
	}
}
