/*
 * Holds the state of one numbered port from a subscribed message topic: a text timestamp, an
 * on/off status, port voltage and current, an imbalance current, an over-current flag, and free
 * text for the connected equipment. Fields are nullable wrappers reached through plain accessors.
 * equals and hashCode cover all nine fields, while toString prints a brace-delimited summary that
 * leaves out topic.
 */
package com.ae.ems.entity.jbox;

import com.solvono.common.model.BaseObject;

import javax.persistence.Column;

/**
 * @Description: plmc消息主题
 */
public class PlmcInfo extends BaseObject{
    @Column(columnDefinition = "varchar(255) COMMENT '订阅主题'")
    private String topic;
    /**
     * chn is mapped as int(32) and held as Integer, so a missing port number is null rather than
     * 0; Integer.equals compares values, not references.
     */
    @Column(columnDefinition = "int(32) COMMENT 'PLMC端口编号'")
    private Integer chn;
    @Column(columnDefinition = "varchar(255) COMMENT '时间戳'")
    private String time;
    @Column(columnDefinition = "bit(1) COMMENT '端口状态'")
    private Boolean status;
    @Column(columnDefinition = "float COMMENT '端口电压'")
    private Float portV;
    @Column(columnDefinition = "float COMMENT '端口电流'")
    private Float portA;
    /**
     * ibc is the imbalance current per its column comment; like the other Float readings it may be
     * null and is compared by bit pattern in equals.
     */
    @Column(columnDefinition = "float COMMENT '不平衡电流'")
    private Float ibc;
    @Column(columnDefinition = "bit(1) COMMENT '过流状态'")
    private Boolean ocp;
    private String connectEquiment;

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and the others are printed bare, so a null
        // time shows as time='null'. For example, chn 3 with status true gives {chn=3, time='...',
        // status=true, ...}. topic is not printed, so two objects that differ only by topic print
        // the same text.
        return "{" +
                "chn=" + chn +
                ", time='" + time + '\'' +
                ", status=" + status +
                ", portV=" + portV +
                ", portA=" + portA +
                ", ibc=" + ibc +
                ", ocp=" + ocp +
                ", connectEquiment='" + connectEquiment + '\'' +
                '}';
    }

    public String getTopic() {
        return this.topic;
    }

    public Integer getChn() {
        return this.chn;
    }

    public String getTime() {
        return this.time;
    }

    public Boolean getStatus() {
        return this.status;
    }

    public Float getPortV() {
        return this.portV;
    }

    public Float getPortA() {
        return this.portA;
    }

    public Float getIbc() {
        return this.ibc;
    }

    public Boolean getOcp() {
        return this.ocp;
    }

    public String getConnectEquiment() {
        return this.connectEquiment;
    }

    public void setTopic(final String topic) {
        this.topic = topic;
    }

    /**
     * Setters store values without checks. Since every field feeds equals and hashCode, changing
     * one after the object has been put in a HashSet or used as a HashMap key leaves it filed
     * under its old hash.
     */
    public void setChn(final Integer chn) {
        this.chn = chn;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setStatus(final Boolean status) {
        this.status = status;
    }

    public void setPortV(final Float portV) {
        this.portV = portV;
    }

    public void setPortA(final Float portA) {
        this.portA = portA;
    }

    public void setIbc(final Float ibc) {
        this.ibc = ibc;
    }

    public void setOcp(final Boolean ocp) {
        this.ocp = ocp;
    }

    public void setConnectEquiment(final String connectEquiment) {
        this.connectEquiment = connectEquiment;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PlmcInfo)) {
            return false;
        }
        PlmcInfo other = (PlmcInfo)o;
        // Calling the other side's canEqual keeps equality symmetric if a subclass overrides
        // canEqual to refuse PlmcInfo instances.
        if (!other.canEqual(this)) {
            return false;
        }
        // Fields are compared one by one in declaration order, returning false at the first
        // mismatch. Two nulls count as equal and a single null does not, and BaseObject's state is
        // not consulted.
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
        Object this$chn = getChn();
        Object other$chn = other.getChn();
        if (this$chn == null) {
            if (other$chn != null) {
                return false;
            }
        }
        else if (!this$chn.equals(other$chn)) {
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
        Object this$status = getStatus();
        Object other$status = other.getStatus();
        if (this$status == null) {
            if (other$status != null) {
                return false;
            }
        }
        else if (!this$status.equals(other$status)) {
            return false;
        }
        Object this$portV = getPortV();
        Object other$portV = other.getPortV();
        if (this$portV == null) {
            if (other$portV != null) {
                return false;
            }
        }
        else if (!this$portV.equals(other$portV)) {
            return false;
        }
        Object this$portA = getPortA();
        Object other$portA = other.getPortA();
        if (this$portA == null) {
            if (other$portA != null) {
                return false;
            }
        }
        else if (!this$portA.equals(other$portA)) {
            return false;
        }
        Object this$ibc = getIbc();
        Object other$ibc = other.getIbc();
        if (this$ibc == null) {
            if (other$ibc != null) {
                return false;
            } 
        }else if (!this$ibc.equals(other$ibc)) {
            return false;
        }

        Object this$ocp = getOcp();
        Object other$ocp = other.getOcp();
        if (this$ocp == null) {
            if (other$ocp != null) {
                return false;
            }
        }
        else if (!this$ocp.equals(other$ocp)) {
            return false;
        }
        
        // connectEquiment is compared like the mapped fields, so two readings of the same port
        // with different equipment text are unequal.
        Object this$connectEquiment = getConnectEquiment();
        Object other$connectEquiment = other.getConnectEquiment();
        if (this$connectEquiment == null) {
            if (other$connectEquiment != null) {
                return false;
            }
        }
        else if (!this$connectEquiment.equals(other$connectEquiment)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof PlmcInfo;
    }

    @Override
    public int hashCode() {
        // Uses the same 59/43 scheme as MvpInfo over nine fields, so an all-null object hashes
        // through 102, then 6061, and so on, with overflow wrapping. status and ocp each
        // contribute 1231 for true or 1237 for false.
        int PRIME = 59;
        int result = 1;
        Object $topic = getTopic();
        result = result * PRIME + (($topic == null) ? 43 : $topic.hashCode());
        Object $chn = getChn();
        result = result * PRIME + (($chn == null) ? 43 : $chn.hashCode());
        Object $time = getTime();
        result = result * PRIME + (($time == null) ? 43 : $time.hashCode());
        Object $status = getStatus();
        result = result * PRIME + (($status == null) ? 43 : $status.hashCode());
        Object $portV = getPortV();
        result = result * PRIME + (($portV == null) ? 43 : $portV.hashCode());
        Object $portA = getPortA();
        result = result * PRIME + (($portA == null) ? 43 : $portA.hashCode());
        Object $ibc = getIbc();
        result = result * PRIME + (($ibc == null) ? 43 : $ibc.hashCode());
        Object $ocp = getOcp();
        result = result * PRIME + (($ocp == null) ? 43 : $ocp.hashCode());
        Object $connectEquiment = getConnectEquiment();
        result = result * PRIME + (($connectEquiment == null) ? 43 : $connectEquiment.hashCode());
        return result;
    }
}
