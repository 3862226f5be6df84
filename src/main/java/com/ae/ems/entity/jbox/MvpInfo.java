/*
 * Holds one reading from a subscribed message topic, as the column comments label it: a text
 * timestamp, input and output voltage and current, oil pressure and oil temperature, and four
 * on/off flags for power modules. Each field is a nullable wrapper type behind a plain getter and
 * setter. equals, hashCode and toString are all built from the same twelve fields in declaration
 * order, so a new field has to be added to all three. canEqual is the hook that lets a subclass
 * refuse equality.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;

/**
 * @Description: mvp消息主题对象
 */
public class MvpInfo extends BaseObject{
    /**
     * The columnDefinition strings fix the SQL type and column comment for each field, so the Java
     * type must stay compatible with them, for example varchar for String and float for Float.
     */
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;
    /**
     * The timestamp is kept as text, so no parsing or time-zone handling happens here, and two
     * readings match only if the strings are exactly equal.
     */
    @Column(columnDefinition = "varchar(255) COMMENT '时间戳'")
    private String time;
    /**
     * Readings use Float rather than float, so an absent value stays null instead of defaulting to
     * 0.
     */
    @Column(columnDefinition = "float COMMENT '输入电压(V)'")
    private Float inU;
    @Column(columnDefinition = "float COMMENT '输入电流(A)'")
    private Float inA;
    @Column(columnDefinition = "float COMMENT '输出电压(V)'")
    private Float outU;
    @Column(columnDefinition = "float COMMENT '输出电流(A)'")
    private Float outA;
    @Column(columnDefinition = "float COMMENT '油压(kPa)'")
    private Float oilP;
    @Column(columnDefinition = "float COMMENT '油温(℃)'")
    private Float oilT;
    /**
     * The four power-module flags map to bit(1) columns; as Boolean they can be true, false or
     * null, and equals and hashCode treat null as a separate state.
     */
    @Column(columnDefinition = "bit(1) COMMENT '电源模块1'")
    private Boolean pwSt1;
    @Column(columnDefinition = "bit(1) COMMENT '电源模块2'")
    private Boolean pwSt2;
    @Column(columnDefinition = "bit(1) COMMENT '电源模块3'")
    private Boolean pwSt3;
    @Column(columnDefinition = "bit(1) COMMENT '电源模块4'")
    private Boolean pwSt4;

    public String getTopic() {
        return this.topic;
    }

    public String getTime() {
        return this.time;
    }

    public Float getInU() {
        return this.inU;
    }

    public Float getInA() {
        return this.inA;
    }

    public Float getOutU() {
        return this.outU;
    }

    public Float getOutA() {
        return this.outA;
    }

    public Float getOilP() {
        return this.oilP;
    }

    public Float getOilT() {
        return this.oilT;
    }

    public Boolean getPwSt1() {
        return this.pwSt1;
    }

    public Boolean getPwSt2() {
        return this.pwSt2;
    }

    public Boolean getPwSt3() {
        return this.pwSt3;
    }

    public Boolean getPwSt4() {
        return this.pwSt4;
    }

    /**
     * Setters store whatever they are given, including null, without any checks.
     */
    public void setTopic(final String topic) {
        this.topic = topic;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setInU(final Float inU) {
        this.inU = inU;
    }

    public void setInA(final Float inA) {
        this.inA = inA;
    }

    public void setOutU(final Float outU) {
        this.outU = outU;
    }

    public void setOutA(final Float outA) {
        this.outA = outA;
    }

    public void setOilP(final Float oilP) {
        this.oilP = oilP;
    }

    public void setOilT(final Float oilT) {
        this.oilT = oilT;
    }

    public void setPwSt1(final Boolean pwSt1) {
        this.pwSt1 = pwSt1;
    }

    public void setPwSt2(final Boolean pwSt2) {
        this.pwSt2 = pwSt2;
    }

    public void setPwSt3(final Boolean pwSt3) {
        this.pwSt3 = pwSt3;
    }

    public void setPwSt4(final Boolean pwSt4) {
        this.pwSt4 = pwSt4;
    }

    @Override
    public boolean equals(final Object o) {
        // The same reference returns true before any field is read.
        if (o == this) {
            return true;
        }
        if (!(o instanceof MvpInfo)) {
            return false;
        }
        MvpInfo other = (MvpInfo)o;
        // Asking the other object's canEqual, not only this one's instanceof, keeps equality
        // symmetric when a subclass overrides canEqual to reject plain MvpInfo instances.
        if (!other.canEqual(this)) {
            return false;
        }
        // Each field follows the same pattern: two nulls match, a single null fails, and otherwise
        // the wrapper's own equals decides. Fields inherited from BaseObject are not compared
        // here.
        Object this$topic = getTopic();
        Object other$topic = other.getTopic();
        if (this$topic == null) {
            if (other$topic != null) {
                return false;
            }
        }
        else if (!this$topic.equals(other$topic)) {
            return false;
        }
        Object this$time = getTime();
        Object other$time = other.getTime();
        if (this$time == null) {
            if (other$time != null) {
                return false;
            }
        }
        else if (!this$time.equals(other$time)) {
            return false;
        }
        // Float.equals compares bit patterns, so two NaN readings count as equal while 0.0f and
        // -0.0f do not, unlike == on primitive floats.
        Object this$inU = getInU();
        Object other$inU = other.getInU();
        if (this$inU == null) {
            if (other$inU != null) {
                return false;
            }
        }
        else if (!this$inU.equals(other$inU)) {
            return false;
        }
        Object this$inA = getInA();
        Object other$inA = other.getInA();
        if (this$inA == null) {
            if (other$inA != null) {
                return false;
            }
        }
        else if (!this$inA.equals(other$inA)) {
            return false;
        }
        Object this$outU = getOutU();
        Object other$outU = other.getOutU();
        if (this$outU == null) {
            if (other$outU != null) {
                return false;
            }
        }
        else if (!this$outU.equals(other$outU)) {
            return false;
        }
        Object this$outA = getOutA();
        Object other$outA = other.getOutA();
        if (this$outA == null) {
            if (other$outA != null) {
                return false;
            }
        }
        else if (!this$outA.equals(other$outA)) {
            return false;
        }
        Object this$oilP = getOilP();
        Object other$oilP = other.getOilP();
        if (this$oilP == null) {
            if (other$oilP != null) {
                return false;
            }
        }
        else if (!this$oilP.equals(other$oilP)) {
            return false;
        }
        Object this$oilT = getOilT();
        Object other$oilT = other.getOilT();
        if (this$oilT == null) {
            if (other$oilT != null) {
                return false;
            }
        }
        else if (!this$oilT.equals(other$oilT)) {
            return false;
        }
        Object this$pwSt1 = getPwSt1();
        Object other$pwSt1 = other.getPwSt1();
        if (this$pwSt1 == null) {
            if (other$pwSt1 != null) {
                return false;
            }
        }
        else if (!this$pwSt1.equals(other$pwSt1)) {
            return false;
        }
        Object this$pwSt2 = getPwSt2();
        Object other$pwSt2 = other.getPwSt2();
        if (this$pwSt2 == null) {
            if (other$pwSt2 != null) {
                return false;
            }
        }
        else if (!this$pwSt2.equals(other$pwSt2)) {
            return false;
        }
        Object this$pwSt3 = getPwSt3();
        Object other$pwSt3 = other.getPwSt3();
        if (this$pwSt3 == null) {
            if (other$pwSt3 != null) {
                return false;
            }
        }
        else if (!this$pwSt3.equals(other$pwSt3)) {
            return false;
        }
        Object this$pwSt4 = getPwSt4();
        Object other$pwSt4 = other.getPwSt4();
        if (this$pwSt4 == null) {
            if (other$pwSt4 != null) {
                return false;
            }
        }
        else if (!this$pwSt4.equals(other$pwSt4)) {
            return false;
        }
        // Reaching this line means all twelve fields matched.
        return true;
    }

    /**
     * A subclass that overrides this to test for its own type stops plain MvpInfo objects from
     * equalling its instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof MvpInfo;
    }

    @Override
    public int hashCode() {
        // The hash folds the fields in declaration order with multiplier 59 and uses 43 for null.
        // With every field null, the first two steps give 1*59+43 = 102 and 102*59+43 = 6061, and
        // int overflow simply wraps.
        int PRIME = 59;
        int result = 1;
        Object $topic = getTopic();
        result = result * PRIME + (($topic == null) ? 43 : $topic.hashCode());
        Object $time = getTime();
        result = result * PRIME + (($time == null) ? 43 : $time.hashCode());
        Object $inU = getInU();
        result = result * PRIME + (($inU == null) ? 43 : $inU.hashCode());
        Object $inA = getInA();
        result = result * PRIME + (($inA == null) ? 43 : $inA.hashCode());
        Object $outU = getOutU();
        result = result * PRIME + (($outU == null) ? 43 : $outU.hashCode());
        Object $outA = getOutA();
        result = result * PRIME + (($outA == null) ? 43 : $outA.hashCode());
        Object $oilP = getOilP();
        result = result * PRIME + (($oilP == null) ? 43 : $oilP.hashCode());
        Object $oilT = getOilT();
        result = result * PRIME + (($oilT == null) ? 43 : $oilT.hashCode());
        // Boolean.hashCode yields 1231 for true and 1237 for false, so true, false and null (43)
        // each add something different.
        Object $pwSt1 = getPwSt1();
        result = result * PRIME + (($pwSt1 == null) ? 43 : $pwSt1.hashCode());
        Object $pwSt2 = getPwSt2();
        result = result * PRIME + (($pwSt2 == null) ? 43 : $pwSt2.hashCode());
        Object $pwSt3 = getPwSt3();
        result = result * PRIME + (($pwSt3 == null) ? 43 : $pwSt3.hashCode());
        Object $pwSt4 = getPwSt4();
        result = result * PRIME + (($pwSt4 == null) ? 43 : $pwSt4.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field by name in declaration order, with null shown as the text null, for
        // example MvpInfo(topic=null, time=null, inU=null, ...).
        return "MvpInfo(topic=" + getTopic() + ", time=" + getTime() + ", inU=" + getInU() + ", inA=" + getInA() + ", outU=" + getOutU() + ", outA=" + getOutA() + ", oilP=" + getOilP() + ", oilT=" + getOilT() + ", pwSt1=" + getPwSt1() + ", pwSt2=" + getPwSt2() + ", pwSt3=" + getPwSt3() + ", pwSt4=" + getPwSt4() + ")";
    }
}
