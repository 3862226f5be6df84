/*
 * Holds one status report for an optical module: the topic it arrived on, a packet type, three
 * alarm flags, pump and eye-safe states, temperature, input and output optical power, and an
 * operating mode with its power parameter. The column definitions give each field's database type
 * and label. Each field is read and written only through its own getter and setter, with no checks
 * or conversions, so a field stays null until it is set.
 */
package com.ae.ems.entity.jbox.model;

import javax.persistence.Column;

import lombok.Data;

@Data
public class SfpModel {

    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;                // 订阅主题
    public String getTopic() {
        return topic;
    }
    public void setTopic(String topic) {
        this.topic = topic;
    }

    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String ID;                   // 包类型
    public String getID() {
        return ID;
    }
    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * The alarm flags use the Boolean wrapper, so an unset flag is null rather than false, and
     * stores as a one-bit column.
     */
    @Column(columnDefinition = "bit(1) COMMENT '输入光功率告警位'")
    private Boolean PIN_ALM;             // 输入光功率告警位
    public Boolean getPIN_ALM() {
        return PIN_ALM;
    }
    public void setPIN_ALM(Boolean PIN_ALM) {
        this.PIN_ALM = PIN_ALM;
    }

    @Column(columnDefinition = "bit(1) COMMENT '输出光功率告警位'")
    private Boolean POUT_ALM;            // 输出光功率告警位
    public Boolean getPOUT_ALM() {
        return POUT_ALM;
    }
    public void setPOUT_ALM(Boolean POUT_ALM) {
        this.POUT_ALM = POUT_ALM;
    }

    @Column(columnDefinition = "bit(1) COMMENT '模块温度告警位'")
    private Boolean TEMP_ALM;            // 模块温度告警位
    public Boolean getTEMP_ALM() {
        return TEMP_ALM;
    }
    public void setTEMP_ALM(Boolean TEMP_ALM) {
        this.TEMP_ALM = TEMP_ALM;
    }

    /**
     * The sense is inverted from the name: true (1) means the pump is off and false (0) means it
     * is on.
     */
    @Column(columnDefinition = "bit(1) COMMENT '泵浦关： 1 泵浦开： 0'")
    private Boolean PUMP_STA;            // 泵浦关： 1 泵浦开： 0
    public Boolean getPUMP_STA() {
        return PUMP_STA;
    }
    public void setPUMP_STA(Boolean PUMP_STA) {
        this.PUMP_STA = PUMP_STA;
    }

    /**
     * True (1) means eye-safe mode and false (0) means normal mode.
     */
    @Column(columnDefinition = "bit(1) COMMENT 'Eyesafe 模式：1 Normal模式：0'")
    private Boolean EYESAFE_STA;         // Eyesafe 模式：1 Normal模式：0
    public Boolean getEYESAFE_STA() {
        return EYESAFE_STA;
    }
    public void setEYESAFE_STA(Boolean EYESAFE_STA) {
        this.EYESAFE_STA = EYESAFE_STA;
    }

    @Column(columnDefinition = "float COMMENT '模块温度'")
    private Float TEMP_VAL;              // 模块温度
    public Float getTEMP_VAL() {
        return TEMP_VAL;
    }
    public void setTEMP_VAL(Float TEMP_VAL) {
        this.TEMP_VAL = TEMP_VAL;
    }

    /**
     * Input and output power are in dBm, a logarithmic scale, so negative values are expected for
     * weak signals.
     */
    @Column(columnDefinition = "float COMMENT '输入光功率（dBm）'")
    private Float PIN_VAL;               // 输入光功率（dBm）
    public Float getPIN_VAL() {
        return PIN_VAL;
    }
    public void setPIN_VAL(Float PIN_VAL) {
        this.PIN_VAL = PIN_VAL;
    }

    @Column(columnDefinition = "float COMMENT '输出光功率（dBm）'")
    private Float POUT_VAL;              // 输出光功率（dBm）
    public Float getPOUT_VAL() {
        return POUT_VAL;
    }
    public void setPOUT_VAL(Float POUT_VAL) {
        this.POUT_VAL = POUT_VAL;
    }

    @Column(columnDefinition = "float COMMENT '工作模式'")
    private Float OP_MODE;               // 工作模式
    public Float getOP_MODE() {
        return OP_MODE;
    }
    public void setOP_MODE(Float OP_MODE) {
        this.OP_MODE = OP_MODE;
    }

    /**
     * Holds the power value that goes with the mode in OP_MODE.
     */
    @Column(columnDefinition = "float COMMENT '工作参数:Power值'")
    private Float OP_PARA;               // 工作参数:Power值
    public Float getOP_PARA() {
        return OP_PARA;
    }
    public void setOP_PARA(Float OP_PARA) {
        this.OP_PARA = OP_PARA;
    }

}
