/*
 * Gathers every row easyexcel parses into one list, in read order.
 */
package com.solvono.data.service;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the rows easyexcel reads.
 */
public class ExcelRowListener<T> extends AnalysisEventListener<T> {

    /**
     * getRows hands out this list itself, so rows read after the call still show up in it.
     */
    private final List<T> rows = new ArrayList<>();

    @Override
    public void invoke(T row, AnalysisContext context) {
        rows.add(row);
    }

    /**
     * Nothing to finish once the sheet is read; the rows are already collected.
     */
    @Override
    public void doAfterAllAnalysed(AnalysisContext context) {
    }

    public List<T> getRows() {
        return rows;
    }
}
