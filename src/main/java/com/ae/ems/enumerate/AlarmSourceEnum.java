/*
 * Maps alarm sources between string keys "1.0" to "11.0" and display values, several of them
 * Chinese device labels, with the same two linear lookups as the other alarm enums; no constant
 * sets parentK.
 */
package com.ae.ems.enumerate;

/**
 * 告警源 枚举
 */
public enum AlarmSourceEnum {
    PNCA(null,"1.0", "PNCA"),
    PNCB(null,"2.0", "PNCB"),
    PNClogUdpA(null,"3.0", "PNClogUdpA"),
    PNClogUdpB(null,"4.0", "PNClogUdpB"),
    PNClogCOMA(null,"5.0", "PNClogCOMA"),
    PNClogCOMB(null,"6.0", "PNClogCOMB"),
    /**
     * From here on the value is a Chinese label rather than the constant name, so
     * getKeyByValue("ShorBase") returns null, while the exact label returns "7.0".
     */
    ShorBase(null,"7.0", "岸基设备"),
    UnderWater(null,"8.0", "水声环境仪"),
    UPS(null,"9.0", "水下UPS"),
    WaterPower(null,"10.0", "水下电源"),
    AmplifierPower(null,"11.0", "光功放"),
    ;

    /**  上级编号+*/
    private String parentK;
    /**  自己的编号  */
    private String k;
    /**  自己的值 */
    private String v;

    private AlarmSourceEnum(String parentK,String k, String v) {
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
        // Matching uses String.equals, so a label must match character for character; a null or
        // unmatched v returns null.
        AlarmSourceEnum[] enums = values();
        for (AlarmSourceEnum temp : enums) {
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
        // For example, "9.0" returns the UPS label; any key not listed, including null, returns
        // null.
        AlarmSourceEnum[] enums = values();
        for (AlarmSourceEnum temp : enums) {
            if(temp.getK().equals(k)){
                return temp.getV();
            }
        }
        return null;
    }
}
