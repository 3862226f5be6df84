/*
 * Extends JrsfService with CRUD, paged query, import and export operations that each throw
 * NotImplementedException when called, so a subclass supplies behaviour only for the operations it
 * overrides.
 */
package com.solvono.data.service;

import com.solvono.common.model.BaseObject;
import com.solvono.common.tools.ImportRowResult;
import com.solvono.common.tools.ResultSet;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.NotImplementedException;

/**
 * 
 * @Description:没有实现方法的业务类
 */
public class JrsfEmptyService<T extends BaseViewModel, M extends BaseObject> extends JrsfService<T, M> {

	@Override
	public void saveObjects(List<T> insertObjects, List<T> updateObjects, List<T> deleteObjects) {
		// Every override here throws NotImplementedException, so an operation only works where a
		// subclass overrides it.
		throw new NotImplementedException();

	}

	/**
	 * The exception is thrown before the argument is touched, so a null viewModel still gets
	 * NotImplementedException rather than NullPointerException.
	 */
	@Override
	public T add(T viewModel) {
		throw new NotImplementedException();
	}

	@Override
	public void delete(String id) {
		throw new NotImplementedException();
	}

	@Override
	public T update(T viewModel) {
		throw new NotImplementedException();
	}

	@Override
	public T getObjectByKey(String id) {
		throw new NotImplementedException();
	}

	/**
	 * Queries and export throw as well rather than returning an empty result.
	 */
	@Override
	public ResultSet<T> getObjects(String condition, int pageSize, int pageIndex, String orderBy) {
		throw new NotImplementedException();
	}

	/**
	 * No result map is built and fileViewModel is never read.
	 */
	@Override
	public Map<String, List<ImportRowResult>> importFile(FileViewModel fileViewModel) {
		throw new NotImplementedException();
	}

	/**
	 * The condition, paging and ordering arguments exist only to match the JrsfService signature
	 * and are never read.
	 */
	@Override
	public FileViewModel exportFile(String condition, int pageSize, int pageIndex, String orderBy) {
		throw new NotImplementedException();
	}

}
