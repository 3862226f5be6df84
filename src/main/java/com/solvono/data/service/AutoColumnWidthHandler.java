package com.solvono.data.service;

import com.alibaba.excel.write.style.column.LongestMatchColumnWidthStyleStrategy;

/**
 * Sizes each exported column to its longest cell.
 */
public class AutoColumnWidthHandler extends LongestMatchColumnWidthStyleStrategy {
}
