/*
 * Maps three alarm grades between a string key and a display value, with a linear lookup in each
 * direction over values(); no constant sets parentK, so it stays null.
 */
package com.ae.ems.enumerate;

/**
 * 告警等级 枚举
 */
public enum AlarmGradeEnum {
    Fatal(null,"1.0", "Fatal"),
    Error(null,"2.0", "Error"),
    Warn(null,"3.0", "Warn")
    ;

    /**  上级编号+*/
    private String parentK;
    /**  自己的编号  */
    private String k;
    /**  自己的值 */
    private String v;

    private AlarmGradeEnum(String parentK,String k, String v) {
        this.parentK = parentK;
        this.k = k;
        this.v = v;
    }

    public String getParentK() {
        return parentK;
    }

    public String getK() {
        return k;
    }
    public String getV() {
        return v;
    }

    /**
     * 通过值获取键 enum
     * @param v
     * @return
     */
    public static String getKeyByValue(String v) {
        // Scans the constants in declaration order and returns the key of the first one whose
        // value equals v exactly, with case counting, so "Error" gives "2.0"; a null or unknown v
        // falls through and returns null rather than throwing.
        AlarmGradeEnum[] enums = values();
        for (AlarmGradeEnum temp : enums) {
            if(temp.getV().equals(v)){
                return temp.getK();
            }
        }
        return null;
    }
    /**
     * 通过键获取值 enum
     * @param k
     * @return
     */
    public static String getValueByKey(String k) {
        // Reverse lookup, for example "3.0" gives "Warn"; keys are compared as strings, so "3" or
        // "3.00" find nothing and return null.
        AlarmGradeEnum[] enums = values();
        for (AlarmGradeEnum temp : enums) {
            if(temp.getK().equals(k)){
                return temp.getV();
            }
        }
        return null;
    }
}
