/*
 * Holds one decoded C01 packet as plain mutable fields: a shared ParsedPacket plus, per monitored
 * item, an int status and error pair, sometimes with an int value and String method or type
 * details. The items cover network, storage, clock, pressure, heat and DC bus checks, then two
 * amplifier blocks listing the same items in the same order. There is no parsing logic here; a
 * caller fills the fields through setters and readers use the getters.
 */
package com.ae.ems.underwater.response;

import lombok.Data;

/**
 * Lombok generates a no-argument constructor, since no field is final, plus getters, setters,
 * equals, hashCode and toString over every field. Adding or renaming a field therefore changes
 * equality, hashing and the accessor names callers depend on.
 */
@Data
public class ParsedC01Packet {
    /**
     * Stays null until set; equals and hashCode compare it through ParsedPacket's own equals, and
     * toString prints it nested.
     */
    private ParsedPacket commonPacket;

    /**
     * Each item starts as a Status and Error int pair. Java defaults both to 0, so an unset field
     * reads the same as a decoded 0.
     */
    private int network1Status;
    private int network1Error;

    private int network2Status;
    private int network2Error;

    private int emmcStatus;
    private int emmcError;

    private int qflashStatus;
    private int qflashError;

    private int rtcStatus;
    private int rtcError;

    private int pressureStatus;
    private int pressureError;

    /**
     * Groups with a third int add a Value alongside the pair. It defaults to 0 like the others.
     */
    private int mainControlOverHeatStatus;
    private int mainControlOverHeatError;
    private int mainControlOverHeatValue;

    private int controlBoardOverHeatStatus;
    private int controlBoardOverHeatError;
    private int controlBoardOverHeatValue;

    /**
     * This group carries both an ErrorMethod and an ErrorType string. These stay null until set,
     * so callers must handle null rather than an empty string.
     */
    private int dcBusOVStatus;
    private int dcBusOVError;
    private String dcBusOVErrorMethod;
    private String dcBusOVErrorType;
    private int dcBusOVValue;

    /**
     * The under-voltage group has an ErrorMethod string but no ErrorType, unlike the over-voltage
     * group above.
     */
    private int dcBusUVStatus;
    private int dcBusUVError;
    private String dcBusUVErrorMethod;
    private int dcBusUVValue;

    /**
     * A String ErrorType with no ErrorMethod or Value.
     */
    private int ampLRFStatus;
    private int ampLRFError;
    private String ampLRFErrorType;

    private int outputOverloadStatus;
    private int outputOverloadError;
    private int outputOverloadValue;

    /**
     * The two external clock entries have only a status, with no error or value field.
     */
    private int externalClock1Status;
    private int externalClock2Status;

    /**
     * Lombok keeps the name as written, so the accessors are getPS and setPS.
     */
    private int PS;

    /**
     * The first amplifier block starts here. The second block from amp2dcBusOVStatus repeats the
     * same items and extra fields, so a field added to one block has no counterpart in the other
     * unless added there too.
     */
    private int amp1dcBusOVStatus;
    private int amp1dcBusOVError;
    private String amp1dcBusOVErrorMethod;
    private int amp1dcBusOVValue;

    private int amp1dcBusUVStatus;
    private int amp1dcBusUVError;
    private String amp1dcBusUVErrorMethod;
    private int amp1dcBusUVValue;

    private int amp1dcBusOCStatus;
    private int amp1dcBusOCError;
    private String amp1dcBusOCErrorMethod;
    private int amp1dcBusOCValue;

    private int amp1OriginalOVStatus;
    private int amp1OriginalOVError;
    private String amp1OriginalOVErrorMethod;
    private int amp1OriginalOVValue;

    private int amp1OriginalOCStatus;
    private int amp1OriginalOCError;
    private String amp1OriginalOCErrorMethod;
    private int amp1OriginalOCValue;

    private int amp1OriginalSCStatus;
    private int amp1OriginalSCError;
    private String amp1OriginalSCErrorMethod;
    private int amp1OriginalSCValue;

    private int amp1SecondaryOVStatus;
    private int amp1SecondaryOVError;
    private String amp1SecondaryOVErrorMethod;
    private String amp1SecondaryOVErrorType;
    private int amp1SecondaryOVValue;

    private int amp1SecondaryOCStatus;
    private int amp1SecondaryOCError;
    private String amp1SecondaryOCErrorMethod;
    private String amp1SecondaryOCErrorType;
    private int amp1SecondaryOCValue;

    /**
     * Besides Value, this group stores separate Voltage and Current ints, both defaulting to 0.
     */
    private int amp1SecondarySCStatus;
    private int amp1SecondarySCError;
    private String amp1SecondarySCErrorMethod;
    private int amp1SecondarySCValue;
    private int amp1SecondarySCVoltage;
    private int amp1SecondarySCCurrent;

    private int amp1SecondaryOWStatus;
    private int amp1SecondaryOWError;
    private String amp1SecondaryOWErrorMethod;
    private int amp1SecondaryOWValue;

    /**
     * From here through the bus group, most items are int-only Status, Error and Value triples.
     * The H-prefixed groups also carry ErrorMethod and ErrorType strings.
     */
    private int amp1OverloadStatus;
    private int amp1OverloadError;
    private int amp1OverloadValue;

    private int amp1HOverCurrentStatus;
    private int amp1HOverCurrentError;
    private String amp1HOverCurrentErrorMethod;
    private String amp1HOverCurrentErrorType;
    private int amp1HOverCurrentValue;

    private int amp1HUnderVoltageStatus;
    private int amp1HUnderVoltageError;
    private String amp1HUnderVoltageErrorMethod;
    private String amp1HUnderVoltageErrorType;
    private int amp1HUnderVoltageValue;

    private int amp1HOverHeatStatus;
    private int amp1HOverHeatError;
    private String amp1HOverHeatErrorMethod;
    private String amp1HOverHeatErrorType;
    private int amp1HOverHeatValue;

    /**
     * Int-only triple like the heat groups that follow, with no method or type strings.
     */
    private int amp1BaseDataOddStatus;
    private int amp1BaseDataOddError;
    private int amp1BaseDataOddValue;

    private int amp1SoftStartOverHeatStatus;
    private int amp1SoftStartOverHeatError;
    private int amp1SoftStartOverHeatValue;

    private int amp1FilterOverHeatStatus;
    private int amp1FilterOverHeatError;
    private int amp1FilterOverHeatValue;

    private int amp1VoltageTransformerStatus;
    private int amp1VoltageTransformerError;
    private int amp1VoltageTransformerValue;

    private int amp1OutputCurrentOverHeatStatus;
    private int amp1OutputCurrentOverHeatError;
    private int amp1OutputCurrentOverHeatValue;

    private int amp1MatchOverHeatStatus;
    private int amp1MatchOverHeatError;
    private int amp1MatchOverHeatValue;

    private int amp1MosAOverHeatStatus;
    private int amp1MosAOverHeatError;
    private int amp1MosAOverHeatValue;

    private int amp1MosBOverHeatStatus;
    private int amp1MosBOverHeatError;
    private int amp1MosBOverHeatValue;

    private int amp1BusPressStatus;
    private int amp1BusPressError;
    private int amp1BusPressValue;

    /**
     * The second amplifier block, mirroring the first field for field, including the extra Voltage
     * and Current in its secondary SC group.
     */
    private int amp2dcBusOVStatus;
    private int amp2dcBusOVError;
    private String amp2dcBusOVErrorMethod;
    private int amp2dcBusOVValue;

    private int amp2dcBusUVStatus;
    private int amp2dcBusUVError;
    private String amp2dcBusUVErrorMethod;
    private int amp2dcBusUVValue;

    private int amp2dcBusOCStatus;
    private int amp2dcBusOCError;
    private String amp2dcBusOCErrorMethod;
    private int amp2dcBusOCValue;

    private int amp2OriginalOVStatus;
    private int amp2OriginalOVError;
    private String amp2OriginalOVErrorMethod;
    private int amp2OriginalOVValue;

    private int amp2OriginalOCStatus;
    private int amp2OriginalOCError;
    private String amp2OriginalOCErrorMethod;
    private int amp2OriginalOCValue;

    private int amp2OriginalSCStatus;
    private int amp2OriginalSCError;
    private String amp2OriginalSCErrorMethod;
    private int amp2OriginalSCValue;

    private int amp2SecondaryOVStatus;
    private int amp2SecondaryOVError;
    private String amp2SecondaryOVErrorMethod;
    private String amp2SecondaryOVErrorType;
    private int amp2SecondaryOVValue;

    private int amp2SecondaryOCStatus;
    private int amp2SecondaryOCError;
    private String amp2SecondaryOCErrorMethod;
    private String amp2SecondaryOCErrorType;
    private int amp2SecondaryOCValue;

    private int amp2SecondarySCStatus;
    private int amp2SecondarySCError;
    private String amp2SecondarySCErrorMethod;
    private int amp2SecondarySCValue;
    private int amp2SecondarySCVoltage;
    private int amp2SecondarySCCurrent;

    private int amp2SecondaryOWStatus;
    private int amp2SecondaryOWError;
    private String amp2SecondaryOWErrorMethod;
    private int amp2SecondaryOWValue;

    private int amp2OverloadStatus;
    private int amp2OverloadError;
    private int amp2OverloadValue;

    private int amp2HOverCurrentStatus;
    private int amp2HOverCurrentError;
    private String amp2HOverCurrentErrorMethod;
    private String amp2HOverCurrentErrorType;
    private int amp2HOverCurrentValue;

    private int amp2HUnderVoltageStatus;
    private int amp2HUnderVoltageError;
    private String amp2HUnderVoltageErrorMethod;
    private String amp2HUnderVoltageErrorType;
    private int amp2HUnderVoltageValue;

    private int amp2HOverHeatStatus;
    private int amp2HOverHeatError;
    private String amp2HOverHeatErrorMethod;
    private String amp2HOverHeatErrorType;
    private int amp2HOverHeatValue;

    private int amp2BaseDataOddStatus;
    private int amp2BaseDataOddError;
    private int amp2BaseDataOddValue;

    private int amp2SoftStartOverHeatStatus;
    private int amp2SoftStartOverHeatError;
    private int amp2SoftStartOverHeatValue;

    private int amp2FilterOverHeatStatus;
    private int amp2FilterOverHeatError;
    private int amp2FilterOverHeatValue;

    private int amp2VoltageTransformerStatus;
    private int amp2VoltageTransformerError;
    private int amp2VoltageTransformerValue;

    private int amp2OutputCurrentOverHeatStatus;
    private int amp2OutputCurrentOverHeatError;
    private int amp2OutputCurrentOverHeatValue;

    private int amp2MatchOverHeatStatus;
    private int amp2MatchOverHeatError;
    private int amp2MatchOverHeatValue;

    private int amp2MosAOverHeatStatus;
    private int amp2MosAOverHeatError;
    private int amp2MosAOverHeatValue;

    private int amp2MosBOverHeatStatus;
    private int amp2MosBOverHeatError;
    private int amp2MosBOverHeatValue;

    /**
     * The last group, an int-only triple; every field in the class defaults to 0 or null until a
     * setter runs.
     */
    private int amp2BusPressStatus;
    private int amp2BusPressError;
    private int amp2BusPressValue;
}
