/*
 * Holds one parsed import row together with the validation errors found for it, keeping at most
 * one error entry per column. The addErrMsg and addErrList calls all go through mergeErrMsg. It
 * either appends a new CheckRowError or folds the type and message into the existing entry for the
 * same column. msgToString then flattens the list into text for display.
 */
package com.solvono.common.tools;

import java.util.ArrayList;
import java.util.List;

public class ImportRowResult<T> {
    private T t;
    /**
     * Starts empty so errors can be added without setting a list first.
     */
    private List<CheckRowError> errList = new ArrayList<>();

    public T getT() {
        return t;
    }

    public void setT(T t) {
        this.t = t;
    }

    public List<CheckRowError> getErrList() {
        return errList;
    }

    public ImportRowResult() {
    }

    public ImportRowResult(T t) {
        this.t = t;
    }

    public void setErrList(List<CheckRowError> errList) {
        this.errList = errList;
    }

    /**
     * Errors without a column use a null column name and error type 0, so they all merge into a
     * single entry.
     */
    public ImportRowResult addErrMsg(String errMsg) {
        return addErrMsg(null, "0", errMsg);
    }

    public ImportRowResult addErrMsg(String colName, String errMsg) {
        return addErrMsg(colName, "0", errMsg);
    }

    public ImportRowResult addErrMsg(String colName, String errType, String errMsg) {
        // Recreates the list after setErrList(null) so the merge below writes into the stored
        // list.
        if(errList ==null){
            errList = new ArrayList<>();
        }
        mergeErrMsg(new CheckRowError(colName, errType, errMsg));
        return this;
    }

    /**
     * Each item is the column name followed by its message, and items are joined with a full-width
     * comma.
     */
    public String msgToString(){
        List<String> errList = new ArrayList<>();
        for (CheckRowError irem : getErrList()) {
            errList.add(EvString.toString(irem.getColName()) + EvString.toString(irem.getErrMsg()));
        }
        return String.join("，", errList);
    }

    public List<CheckRowError> mergeErrMsg(CheckRowError err) {
        return mergeErrMsg(err, getErrList());
    }

    /**
     * Matches columns with EvCommonTool.valEqual. For example, an entry for age with type 0 and
     * message required, merged with type 1 and message too large, becomes type 0,1 and message
     * required，too large. A null list is not filled in place; instead a new list holding err is
     * returned.
     */
    public List<CheckRowError> mergeErrMsg(CheckRowError err, List<CheckRowError> list) {
        if (err == null) {
            return list;
        }
        if (list == null) {
            list = new ArrayList<>();
            list.add(err);
            return list;
        }
        ImportRowResult.CheckRowError cre = EvCommonTool.findObject(list, o -> EvCommonTool.valEqual(o.getColName(), err.getColName()));
        if (cre == null) {
            list.add(err);
        } else {
            //同一列的错误合并到已有项
            cre.setErrType((EvString.isEmpty(cre.getErrType()) ? "" : cre.getErrType() + ",") + err.getErrType());
            cre.setErrMsg((EvString.isEmpty(cre.getErrMsg()) ? "" : cre.getErrMsg() + "，") + err.getErrMsg());
        }
        return list;
    }

    /**
     * 添加错误信息并取合并项
     * @param errMsgList
     * @return
     */
    public ImportRowResult addErrList(List<CheckRowError> errMsgList) {
        if (errMsgList != null) {
            for (CheckRowError cre : errMsgList) {
                mergeErrMsg(cre);
            }
        }
        return this;
    }




    /**
     * A non-static inner class, so each instance is created through an enclosing ImportRowResult.
     */
    public class CheckRowError {
        public CheckRowError(String colName, String errType, String errMsg) {
            this.colName = colName;
            this.errType = errType;
            this.errMsg = errMsg;
        }

        private String colName;//列名称
        private String errType;//错误类型
        private String errMsg;//错误信息

        public String getColName() {
            return colName;
        }

        public void setColName(String colName) {
            this.colName = colName;
        }

        public String getErrType() {
            return errType;
        }

        public void setErrType(String errType) {
            this.errType = errType;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }
}
