/*
 * Lombok holder with getters and setters only, so no equals or toString: shared header, seven
 * double readings and five status values.
 */
package com.ae.ems.underwater.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ParsedB01Packet {

    private ParsedPacket commonPacket;

    private double ampVoltage;
    private double ampCurrent;
    private double ampPower;

    private double controlUnitTemp;
    private double amp1Temp;
    private double amp2Temp;
    private double amp3Temp;

    /**
     * Each int status has a String twin; the plain setters don't link them, so callers set both.
     */
    private int controlUnitStatus;
    private String controlUnitStatusStr;

    private int amp1Status;
    private String amp1StatusStr;
    private int amp2Status;
    private String amp2StatusStr;

    private int parallelState;
    private String parallelStateStr;
    private int payloadSwitchState;
    private String payloadSwitchStateStr;

}
