/*
 * Maps three alarm types between a string key and a display value, with a linear lookup in each
 * direction over values(); no constant sets parentK, so it stays null.
 */
package com.ae.ems.enumerate;

/**
 * 告警类型 枚举
 */
public enum AlarmTypeEnum {
    UnKnown(null,"1.0", "UnKnown"),
    ValueAlarm(null,"2.0", "ValueAlarm"),
    LogAlarm(null,"3.0", "LogAlarm")
    ;

    /**  上级编号+*/
    private String parentK;
    /**  自己的编号  */
    private String k;
    /**  自己的值 */
    private String v;

    private AlarmTypeEnum(String parentK, String k, String v) {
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
        AlarmTypeEnum[] enums = values();
        for (AlarmTypeEnum temp : enums) {
            // The first constant whose value equals v wins, so "LogAlarm" gives "3.0"; lowercase
            // "logalarm" or null falls through to null.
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
        AlarmTypeEnum[] enums = values();
        for (AlarmTypeEnum temp : enums) {
            // Only the exact key text matches: "2.0" gives "ValueAlarm", while "2" returns null.
            if(temp.getK().equals(k)){
                return temp.getV();
            }
        }
        return null;
    }
}
