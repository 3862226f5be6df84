package com.solvono.data.utils;

/**
 * An Excel download by name (JrsfExcelUtils.responseExcel(fileName)).
 */
public class JrsfExcelWriter {

    private final String fileName;

    public JrsfExcelWriter(String fileName) {
        this.fileName = fileName;
    }
}
