/*
 * Sends typed rows to the current HTTP response as an Excel download and reads uploaded
 * spreadsheets back into typed lists, both through EasyExcel. Every writing overload except the
 * one taking only a file name ends in the five-argument responseExcel, which defaults the sheet
 * name to "sheet1" and the handler array to null. That method takes the response from Spring's
 * request context, so it only works on a thread handling a request. readExcel picks XLS or XLSX
 * from the uploaded file's name and collects the parsed rows through an ExcelRowListener.
 */
package com.solvono.data.utils;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.read.builder.ExcelReaderBuilder;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.excel.write.builder.ExcelWriterBuilder;
import com.alibaba.excel.write.handler.WriteHandler;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.tools.EvLog;
import com.solvono.data.service.AutoColumnWidthHandler;
import com.solvono.data.service.ExcelRowListener;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.multipart.MultipartFile;

public class JrsfExcelUtils {

    public static <T> void responseExcel(String fileName, Class<T> header, List<T> data) {
        responseExcel(fileName, header,data,"sheet1");
    }

    public static <T> void responseExcel(String fileName, Class<T> header, List<T> data, Class<? extends WriteHandler>[] arrWriteHandler) {
        responseExcel(fileName, header,data,"sheet1", arrWriteHandler);
    }

    public static <T> void responseExcel(String fileName, Class<T> header, List<T> data, String sheetName) {
        responseExcel(fileName, header,data,sheetName, null);
    }

    public static <T> void responseExcel(String fileName, Class<T> header, List<T> data, String sheetName, Class<? extends WriteHandler>[] writeHandler) {
        try {
            // Outside a request this is null, and the resulting exception is logged and wrapped by
            // the catch below.
            ServletRequestAttributes attributes =(ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletResponse response = attributes.getResponse();
            // Percent-encodes the name so non-ASCII characters survive the header; URLEncoder
            // turns spaces into "+", so "a b.xlsx" is sent as "a+b.xlsx".
            fileName = URLEncoder.encode(fileName, "UTF-8");
            response.setContentType("application/vnd.ms-excel");
            response.setCharacterEncoding("UTF-8");
            response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
            response.addHeader("Cache-Control", "no-cache");
            ExcelWriterBuilder writerBuilder = EasyExcel.write(response.getOutputStream(), header);
            // The automatic column-width handler is always registered, ahead of any
            // caller-supplied handlers.
            writerBuilder.registerWriteHandler(new AutoColumnWidthHandler());
            if(writeHandler != null && writeHandler.length > 0){
                for(int i= 0;i<writeHandler.length; i++) {
                    // Each handler class is created through its no-argument constructor, so a
                    // class without one fails the whole export.
                    writerBuilder.registerWriteHandler(writeHandler[i].newInstance());
                }
            }
            writerBuilder.sheet(sheetName).doWrite(data);
        } catch (Exception e) {
            String errorMessage = "export excel error:" + e.getMessage();
            EvLog.error(errorMessage);
            throw new JrsfServiceException(e);
        }
    }

    /**
     * Writes nothing itself; it only returns a new JrsfExcelWriter built from the name.
     */
    public static JrsfExcelWriter responseExcel(String fileName){
        return new JrsfExcelWriter(fileName);
    }


    public static <T> List<T> readExcel(String sheet, Class<T> tClass, MultipartFile excelFile) {
        String fileName = excelFile.getOriginalFilename();
        ExcelTypeEnum excelType = ExcelTypeEnum.XLSX;
        // The suffix check is case-sensitive, so "data.XLSX" is rejected, and the XLSX default
        // above is always either replaced or never used.
        if(fileName.endsWith(".xls")) {
            excelType = ExcelTypeEnum.XLS;
        }
        else if(fileName.endsWith(".xlsx")) {
            excelType = ExcelTypeEnum.XLSX;
        }
        else{
            throw new JrsfServiceException("incorrect file type!");
        }
        ExcelRowListener<T> rowListener = new ExcelRowListener<>();
        try {
            ExcelReaderBuilder builder =  EasyExcel.read(excelFile.getInputStream(), tClass, rowListener).excelType(excelType);
            // A null sheet name makes EasyExcel read the first sheet.
            if(sheet != null)
                builder.sheet(sheet).doRead();
            else
                builder.sheet().doRead();
        } catch (IOException e) {
            // Only the IOException from opening the stream is mapped here; runtime errors from
            // parsing propagate as they are.
            throw new JrsfServiceException("failed to read excel file");
        }
        return rowListener.getRows();
    }

    /**
     * Reads the first sheet of the workbook.
     */
    public static <T> List<T> readExcel(Class<T> tClass, MultipartFile excelFile){
        return readExcel(null, tClass, excelFile);
    }
}
