/*
 * Holds one power-supply telemetry record as a JPA entity in the power_info table. Each record has
 * a topic and a package-type string, float readings for humidity, pressure, two ambient
 * temperatures, pitch, roll, several supply voltages and currents and module temperatures, and
 * four Boolean switch and over-current flags. Values pass through plain accessors with no
 * validation or conversion. Equality, hashing and the text form walk the same twenty-four declared
 * fields in the same order, so they stay consistent with each other, but none of them read the
 * state inherited from BaseObject.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Index;
import javax.persistence.Table;

/**
 * 电源数据
 */
@Table(name = "power_info", indexes = {@Index(name = "idx_power_createdtime", columnList = "createdtime")})
@Entity

public class PowerInfo extends BaseObject {
    /**
     * 订阅主题
     */
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;
    // Package type string. columnDefinition only shapes the varchar(255) column when the schema is
    // generated; nothing in Java limits the length of the value.
    @Column(columnDefinition = "varchar(255) COMMENT '包类型'")
    private String packageId;
    // Humidity reading. Every reading uses the Float wrapper, so a value that was never reported
    // stays null instead of becoming 0.
    @Column(columnDefinition = "float COMMENT '湿度'")
    private Float Hum;
    // Pressure reading.
    @Column(columnDefinition = "float COMMENT '压力'")
    private Float Pre;
    // Ambient temperature from the first sensor.
    @Column(columnDefinition = "float COMMENT '环境温度1'")
    private Float T1;
    // Ambient temperature from the second sensor.
    @Column(columnDefinition = "float COMMENT '环境温度2'")
    private Float T2;
    // Pitch angle; paired with Roll below for attitude.
    @Column(columnDefinition = "float COMMENT '俯仰角'")
    private Float Pitch;
    // Roll angle.
    @Column(columnDefinition = "float COMMENT '翻滚角'")
    private Float Roll;
    // Voltage of the 5V supply.
    @Column(columnDefinition = "float COMMENT '5V电源电压'")
    private Float V5;
    // Current of the 5V supply.
    @Column(columnDefinition = "float COMMENT '5V电源电流'")
    private Float A5;
    // Current of the 48V supply.
    @Column(columnDefinition = "float COMMENT '48V电源电流'")
    private Float A48;
    // Temperature of the 10W DC-DC module.
    @Column(columnDefinition = "float COMMENT '10WDCDC模块温度'")
    private Float T_10W;
    // Temperature of the 30W DC-DC module.
    @Column(columnDefinition = "float COMMENT '30WDCDC模块温度'")
    private Float T_30W;
    // Temperature of the first 48V supply module.
    @Column(columnDefinition = "float COMMENT '48V电源模块1温度'")
    private Float T1_Vicor48V;
    // Temperature of the second 48V supply module.
    @Column(columnDefinition = "float COMMENT '48V电源模块2温度'")
    private Float T2_Vicor48V;
    // Temperature of the 12V supply module.
    @Column(columnDefinition = "float COMMENT '12V电源模块温度'")
    private Float T_Vicor12V;
    // Voltage of the 12V supply; it pairs with A12 for that rail.
    @Column(columnDefinition = "float COMMENT '12V电源电压'")
    private Float V12;
    // Current of the 12V supply.
    @Column(columnDefinition = "float COMMENT '12V电源电流'")
    private Float A12;
    // Voltage of the 375V supply; it pairs with A375.
    @Column(columnDefinition = "float COMMENT '375V电源电压'")
    private Float V375;
    // Current of the 375V supply.
    @Column(columnDefinition = "float COMMENT '375V电源电流'")
    private Float A375;
    // On/off state of the 12V supply, stored as a bit(1) column. The Boolean wrapper lets null
    // stand for a state that was not reported.
    @Column(columnDefinition = "bit(1) COMMENT '12V电源开关状态'")
    private Boolean STA_12V;
    // Over-current state of the 12V supply.
    @Column(columnDefinition = "bit(1) COMMENT '12V电源过流状态'")
    private Boolean OCP_12V;
    // Over-current state of the first optical power module.
    @Column(columnDefinition = "bit(1) COMMENT '光功率模块1过流状态'")
    private Boolean OCP_SFP1;
    // Over-current state of the second optical power module.
    @Column(columnDefinition = "bit(1) COMMENT '光功率模块2过流状态'")
    private Boolean OCP_SFP2;

    // Getters hand back the stored references unchanged. An unset reading comes back as null, so a
    // caller that unboxes to float must check for null first or it gets a NullPointerException.
    public String getTopic() {
        return this.topic;
    }

    public String getPackageId() {
        return this.packageId;
    }

    public Float getHum() {
        return this.Hum;
    }

    public Float getPre() {
        return this.Pre;
    }

    public Float getT1() {
        return this.T1;
    }

    public Float getT2() {
        return this.T2;
    }

    public Float getPitch() {
        return this.Pitch;
    }

    public Float getRoll() {
        return this.Roll;
    }

    public Float getV5() {
        return this.V5;
    }

    public Float getA5() {
        return this.A5;
    }

    public Float getA48() {
        return this.A48;
    }

    public Float getT_10W() {
        return this.T_10W;
    }

    public Float getT_30W() {
        return this.T_30W;
    }

    public Float getT1_Vicor48V() {
        return this.T1_Vicor48V;
    }

    public Float getT2_Vicor48V() {
        return this.T2_Vicor48V;
    }

    public Float getT_Vicor12V() {
        return this.T_Vicor12V;
    }

    public Float getV12() {
        return this.V12;
    }

    public Float getA12() {
        return this.A12;
    }

    public Float getV375() {
        return this.V375;
    }

    public Float getA375() {
        return this.A375;
    }

    // Flags may also be null. Using one directly in a condition, such as if (info.getOCP_12V()),
    // throws NullPointerException when the flag was never set.
    public Boolean getSTA_12V() {
        return this.STA_12V;
    }

    public Boolean getOCP_12V() {
        return this.OCP_12V;
    }

    public Boolean getOCP_SFP1() {
        return this.OCP_SFP1;
    }

    public Boolean getOCP_SFP2() {
        return this.OCP_SFP2;
    }

    // Setters store the given value without checks; null is accepted and clears the field.
    public void setTopic(final String topic) {
        this.topic = topic;
    }

    public void setPackageId(final String packageId) {
        this.packageId = packageId;
    }

    public void setHum(final Float Hum) {
        this.Hum = Hum;
    }

    public void setPre(final Float Pre) {
        this.Pre = Pre;
    }

    public void setT1(final Float T1) {
        this.T1 = T1;
    }

    public void setT2(final Float T2) {
        this.T2 = T2;
    }

    public void setPitch(final Float Pitch) {
        this.Pitch = Pitch;
    }

    public void setRoll(final Float Roll) {
        this.Roll = Roll;
    }

    public void setV5(final Float V5) {
        this.V5 = V5;
    }

    public void setA5(final Float A5) {
        this.A5 = A5;
    }

    public void setA48(final Float A48) {
        this.A48 = A48;
    }

    public void setT_10W(final Float T_10W) {
        this.T_10W = T_10W;
    }

    public void setT_30W(final Float T_30W) {
        this.T_30W = T_30W;
    }

    public void setT1_Vicor48V(final Float T1_Vicor48V) {
        this.T1_Vicor48V = T1_Vicor48V;
    }

    public void setT2_Vicor48V(final Float T2_Vicor48V) {
        this.T2_Vicor48V = T2_Vicor48V;
    }

    public void setT_Vicor12V(final Float T_Vicor12V) {
        this.T_Vicor12V = T_Vicor12V;
    }

    public void setV12(final Float V12) {
        this.V12 = V12;
    }

    public void setA12(final Float A12) {
        this.A12 = A12;
    }

    public void setV375(final Float V375) {
        this.V375 = V375;
    }

    public void setA375(final Float A375) {
        this.A375 = A375;
    }

    // Flag setters likewise accept null as well as true and false.
    public void setSTA_12V(final Boolean STA_12V) {
        this.STA_12V = STA_12V;
    }

    public void setOCP_12V(final Boolean OCP_12V) {
        this.OCP_12V = OCP_12V;
    }

    public void setOCP_SFP1(final Boolean OCP_SFP1) {
        this.OCP_SFP1 = OCP_SFP1;
    }

    public void setOCP_SFP2(final Boolean OCP_SFP2) {
        this.OCP_SFP2 = OCP_SFP2;
    }

    // Two records are equal only when all twenty-four declared fields match, each compared
    // null-safely: two nulls match, and one null against a value does not. Inherited members are
    // never consulted, so two rows with different identities but identical readings compare equal.
    @Override
    public boolean equals(final Object o) {
        // Same reference returns at once without walking the fields.
        if (o == this) return true;
        // instanceof is false for null, so null and unrelated types are rejected here.
        if (!(o instanceof PowerInfo)) return false;
        final PowerInfo other = (PowerInfo) o;
        // The other object is asked whether it accepts this one. A subclass that overrides
        // canEqual to accept only its own type therefore keeps equals symmetric: a plain PowerInfo
        // and such a subclass instance compare unequal in both directions.
        if (!other.canEqual(this)) return false;
        final Object this$topic = this.getTopic();
        final Object other$topic = other.getTopic();
        if (this$topic == null ? other$topic != null : !this$topic.equals(other$topic)) return false;
        final Object this$packageId = this.getPackageId();
        final Object other$packageId = other.getPackageId();
        if (this$packageId == null ? other$packageId != null : !this$packageId.equals(other$packageId)) return false;
        final Object this$Hum = this.getHum();
        final Object other$Hum = other.getHum();
        // Float.equals compares bit patterns. Two NaN readings therefore count as equal, while
        // 0.0f and -0.0f count as different, unlike the == operator.
        if (this$Hum == null ? other$Hum != null : !this$Hum.equals(other$Hum)) return false;
        final Object this$Pre = this.getPre();
        final Object other$Pre = other.getPre();
        if (this$Pre == null ? other$Pre != null : !this$Pre.equals(other$Pre)) return false;
        final Object this$T1 = this.getT1();
        final Object other$T1 = other.getT1();
        if (this$T1 == null ? other$T1 != null : !this$T1.equals(other$T1)) return false;
        final Object this$T2 = this.getT2();
        final Object other$T2 = other.getT2();
        if (this$T2 == null ? other$T2 != null : !this$T2.equals(other$T2)) return false;
        final Object this$Pitch = this.getPitch();
        final Object other$Pitch = other.getPitch();
        if (this$Pitch == null ? other$Pitch != null : !this$Pitch.equals(other$Pitch)) return false;
        final Object this$Roll = this.getRoll();
        final Object other$Roll = other.getRoll();
        if (this$Roll == null ? other$Roll != null : !this$Roll.equals(other$Roll)) return false;
        final Object this$V5 = this.getV5();
        final Object other$V5 = other.getV5();
        if (this$V5 == null ? other$V5 != null : !this$V5.equals(other$V5)) return false;
        final Object this$A5 = this.getA5();
        final Object other$A5 = other.getA5();
        if (this$A5 == null ? other$A5 != null : !this$A5.equals(other$A5)) return false;
        final Object this$A48 = this.getA48();
        final Object other$A48 = other.getA48();
        if (this$A48 == null ? other$A48 != null : !this$A48.equals(other$A48)) return false;
        final Object this$T_10W = this.getT_10W();
        final Object other$T_10W = other.getT_10W();
        if (this$T_10W == null ? other$T_10W != null : !this$T_10W.equals(other$T_10W)) return false;
        final Object this$T_30W = this.getT_30W();
        final Object other$T_30W = other.getT_30W();
        if (this$T_30W == null ? other$T_30W != null : !this$T_30W.equals(other$T_30W)) return false;
        final Object this$T1_Vicor48V = this.getT1_Vicor48V();
        final Object other$T1_Vicor48V = other.getT1_Vicor48V();
        if (this$T1_Vicor48V == null ? other$T1_Vicor48V != null : !this$T1_Vicor48V.equals(other$T1_Vicor48V))
            return false;
        final Object this$T2_Vicor48V = this.getT2_Vicor48V();
        final Object other$T2_Vicor48V = other.getT2_Vicor48V();
        if (this$T2_Vicor48V == null ? other$T2_Vicor48V != null : !this$T2_Vicor48V.equals(other$T2_Vicor48V))
            return false;
        final Object this$T_Vicor12V = this.getT_Vicor12V();
        final Object other$T_Vicor12V = other.getT_Vicor12V();
        if (this$T_Vicor12V == null ? other$T_Vicor12V != null : !this$T_Vicor12V.equals(other$T_Vicor12V))
            return false;
        final Object this$V12 = this.getV12();
        final Object other$V12 = other.getV12();
        if (this$V12 == null ? other$V12 != null : !this$V12.equals(other$V12)) return false;
        final Object this$A12 = this.getA12();
        final Object other$A12 = other.getA12();
        if (this$A12 == null ? other$A12 != null : !this$A12.equals(other$A12)) return false;
        final Object this$V375 = this.getV375();
        final Object other$V375 = other.getV375();
        if (this$V375 == null ? other$V375 != null : !this$V375.equals(other$V375)) return false;
        final Object this$A375 = this.getA375();
        final Object other$A375 = other.getA375();
        if (this$A375 == null ? other$A375 != null : !this$A375.equals(other$A375)) return false;
        final Object this$STA_12V = this.getSTA_12V();
        final Object other$STA_12V = other.getSTA_12V();
        // Boolean flags are compared by value, and null only matches null.
        if (this$STA_12V == null ? other$STA_12V != null : !this$STA_12V.equals(other$STA_12V)) return false;
        final Object this$OCP_12V = this.getOCP_12V();
        final Object other$OCP_12V = other.getOCP_12V();
        if (this$OCP_12V == null ? other$OCP_12V != null : !this$OCP_12V.equals(other$OCP_12V)) return false;
        final Object this$OCP_SFP1 = this.getOCP_SFP1();
        final Object other$OCP_SFP1 = other.getOCP_SFP1();
        if (this$OCP_SFP1 == null ? other$OCP_SFP1 != null : !this$OCP_SFP1.equals(other$OCP_SFP1)) return false;
        final Object this$OCP_SFP2 = this.getOCP_SFP2();
        final Object other$OCP_SFP2 = other.getOCP_SFP2();
        if (this$OCP_SFP2 == null ? other$OCP_SFP2 != null : !this$OCP_SFP2.equals(other$OCP_SFP2)) return false;
        // Reached only after every field has matched.
        return true;
    }

    // Hook that equals calls on the other object. A subclass can override it to narrow which
    // objects may equal it.
    protected boolean canEqual(final Object other) {
        return other instanceof PowerInfo;
    }

    @Override
    public int hashCode() {
        // Folds the fields into an int in the same order as equals. At each step the running value
        // is multiplied by 59 and the field's hash is added, or 43 when the field is null. For
        // example, with topic and packageId null, the first two steps give 1*59+43 = 102 and then
        // 102*59+43 = 6061. Int overflow simply wraps around.
        final int PRIME = 59;
        int result = 1;
        final Object $topic = this.getTopic();
        result = result * PRIME + ($topic == null ? 43 : $topic.hashCode());
        final Object $packageId = this.getPackageId();
        result = result * PRIME + ($packageId == null ? 43 : $packageId.hashCode());
        final Object $Hum = this.getHum();
        // Float.hashCode is derived from the same bit pattern that Float.equals compares, so equal
        // readings always give equal hashes.
        result = result * PRIME + ($Hum == null ? 43 : $Hum.hashCode());
        final Object $Pre = this.getPre();
        result = result * PRIME + ($Pre == null ? 43 : $Pre.hashCode());
        final Object $T1 = this.getT1();
        result = result * PRIME + ($T1 == null ? 43 : $T1.hashCode());
        final Object $T2 = this.getT2();
        result = result * PRIME + ($T2 == null ? 43 : $T2.hashCode());
        final Object $Pitch = this.getPitch();
        result = result * PRIME + ($Pitch == null ? 43 : $Pitch.hashCode());
        final Object $Roll = this.getRoll();
        result = result * PRIME + ($Roll == null ? 43 : $Roll.hashCode());
        final Object $V5 = this.getV5();
        result = result * PRIME + ($V5 == null ? 43 : $V5.hashCode());
        final Object $A5 = this.getA5();
        result = result * PRIME + ($A5 == null ? 43 : $A5.hashCode());
        final Object $A48 = this.getA48();
        result = result * PRIME + ($A48 == null ? 43 : $A48.hashCode());
        final Object $T_10W = this.getT_10W();
        result = result * PRIME + ($T_10W == null ? 43 : $T_10W.hashCode());
        final Object $T_30W = this.getT_30W();
        result = result * PRIME + ($T_30W == null ? 43 : $T_30W.hashCode());
        final Object $T1_Vicor48V = this.getT1_Vicor48V();
        result = result * PRIME + ($T1_Vicor48V == null ? 43 : $T1_Vicor48V.hashCode());
        final Object $T2_Vicor48V = this.getT2_Vicor48V();
        result = result * PRIME + ($T2_Vicor48V == null ? 43 : $T2_Vicor48V.hashCode());
        final Object $T_Vicor12V = this.getT_Vicor12V();
        result = result * PRIME + ($T_Vicor12V == null ? 43 : $T_Vicor12V.hashCode());
        final Object $V12 = this.getV12();
        result = result * PRIME + ($V12 == null ? 43 : $V12.hashCode());
        final Object $A12 = this.getA12();
        result = result * PRIME + ($A12 == null ? 43 : $A12.hashCode());
        final Object $V375 = this.getV375();
        result = result * PRIME + ($V375 == null ? 43 : $V375.hashCode());
        final Object $A375 = this.getA375();
        result = result * PRIME + ($A375 == null ? 43 : $A375.hashCode());
        final Object $STA_12V = this.getSTA_12V();
        // Boolean.hashCode gives 1231 for true and 1237 for false. A set flag, a cleared flag and
        // a null flag (43) therefore all contribute differently.
        result = result * PRIME + ($STA_12V == null ? 43 : $STA_12V.hashCode());
        final Object $OCP_12V = this.getOCP_12V();
        result = result * PRIME + ($OCP_12V == null ? 43 : $OCP_12V.hashCode());
        final Object $OCP_SFP1 = this.getOCP_SFP1();
        result = result * PRIME + ($OCP_SFP1 == null ? 43 : $OCP_SFP1.hashCode());
        final Object $OCP_SFP2 = this.getOCP_SFP2();
        result = result * PRIME + ($OCP_SFP2 == null ? 43 : $OCP_SFP2.hashCode());
        // Inherited state is left out, so assigning an id or timestamps does not change the hash,
        // but setting any reading does. A record must not be changed while it sits in a hash-based
        // collection, or it can no longer be found there.
        return result;
    }

    @Override
    public String toString() {
        // Lists only the declared fields, through the getters and in declaration order. Unset
        // values print as null, and the inherited id and timestamps are not shown.
        return "PowerInfo(topic=" + this.getTopic() + ", packageId=" + this.getPackageId() + ", Hum=" + this.getHum() + ", Pre=" + this.getPre() + ", T1=" + this.getT1() + ", T2=" + this.getT2() + ", Pitch=" + this.getPitch() + ", Roll=" + this.getRoll() + ", V5=" + this.getV5() + ", A5=" + this.getA5() + ", A48=" + this.getA48() + ", T_10W=" + this.getT_10W() + ", T_30W=" + this.getT_30W() + ", T1_Vicor48V=" + this.getT1_Vicor48V() + ", T2_Vicor48V=" + this.getT2_Vicor48V() + ", T_Vicor12V=" + this.getT_Vicor12V() + ", V12=" + this.getV12() + ", A12=" + this.getA12() + ", V375=" + this.getV375() + ", A375=" + this.getA375() + ", STA_12V=" + this.getSTA_12V() + ", OCP_12V=" + this.getOCP_12V() + ", OCP_SFP1=" + this.getOCP_SFP1() + ", OCP_SFP2=" + this.getOCP_SFP2() + ")";
    }
}
