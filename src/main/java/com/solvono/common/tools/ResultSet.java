/*
 * Wraps a list of view-model rows with a total count. The static factories build it from a list
 * with an explicit count, from a list alone, or from one row.
 */
package com.solvono.common.tools;

import com.solvono.common.viewmodel.BaseViewModel;

import java.util.ArrayList;
import java.util.List;

public class ResultSet<T extends BaseViewModel> {
    int total;
    public static <T extends BaseViewModel> ResultSet<T> resultSet(List<T> rows, long total) {
        ResultSet<T> rs = new ResultSet<T>();
        rs.setRows(rows);
        // The long count is cast to int to fit the field.
        rs.setTotal((int)total);
        return rs;
    }

    public static <T extends BaseViewModel> ResultSet<T> resultSet(List<T> rows) {
        ResultSet<T> rs = new ResultSet<T>();
        rs.setRows(rows);
        rs.setTotal(rows.size());
        return rs;
    }

    public static <T extends BaseViewModel> ResultSet<T> resultSet(T viewModel) {
        ResultSet<T> rs = new ResultSet<T>();
        // Adds to the empty default list; total is set to 1 even if viewModel is null.
        rs.getRows().add(viewModel);
        rs.setTotal(1);
        return rs;
    }


    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Starts empty so the single-row factory can add to it; setRows swaps in the caller's list
     * itself.
     */
    List<T> rows = new ArrayList<T>();

    public List<T> getRows() {
        return rows;
    }

    public void setRows(List<T> rows) {
        this.rows = rows;
    }
}
