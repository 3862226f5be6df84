/*
 * Holds the decoded contents of one C02 packet as a plain mutable holder: a reference to a
 * ParsedPacket, double readings, and int fields, with the Amp1 and Amp2 groups laid out
 * identically.
 */
package com.ae.ems.underwater.response;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode, toString and a no-argument constructor;
 * accessor names keep the underscores, so Amp1_DC_Uo is read through getAmp1_DC_Uo.
 */
@Data
public class ParsedC02Packet
{
	/**
	 * Nothing here creates it, so it stays null until set, and equals and hashCode include it.
	 */
	private ParsedPacket commonPacket;
	private double Amp_Ui;
	private double Amp_Ii;
	private double Amp_Pi;
	private double PS_Temp;
	private double CtrlPcb_Temp;

	/**
	 * These fields are ints, unlike the double readings; any field left unset stays at 0 or 0.0.
	 */
	private int externalClock1Status;
	private int externalClock2Status;

	private double Amp1_Ui;
	private double Amp1_Ii;
	private double Amp1_Pi;

	private double Amp1_AC_Ui;
	private double Amp1_AC_Ii;
	private double Amp1_AC_Pi;

	private double Amp1_DC_Uo;
	private double Amp1_DC_Io;
	private double Amp1_DC_Po;

	private double Amp1_Impedance;

	private double Amp1_SS_Temp;
	private double Amp1_FI_Temp;
	private double Amp1_Transformer_Temp;
	private double Amp1_ES_Temp;
	private double Amp1_MI_Temp;
	private double Amp1_MOS_A_Temp;
	private double Amp1_MOS_B_Temp;

	private int amp1BusOverVoltageIO;
	private int amp1BusOutOverVoltageIO;
	private int amp1BusOutOverCurrentIO;
	private int amp1BusHOverCurrentIO;
	private int amp1BusHUnderVoltageIO;
	private int amp1BusHOverHeatIO;

	/**
	 * Mirrors the Amp1 group field for field, in the same order.
	 */
	private double Amp2_Ui;
	private double Amp2_Ii;
	private double Amp2_Pi;
	
	private double Amp2_AC_Ui;
	private double Amp2_AC_Ii;
	private double Amp2_AC_Pi;
	
	private double Amp2_DC_Uo;
	private double Amp2_DC_Io;
	private double Amp2_DC_Po;

	private double Amp2_Impedance;

	private double Amp2_SS_Temp;
	private double Amp2_FI_Temp;
	private double Amp2_Transformer_Temp;
	private double Amp2_ES_Temp;
	private double Amp2_MI_Temp;
	private double Amp2_MOS_A_Temp;
	private double Amp2_MOS_B_Temp;

	private int amp2BusOverVoltageIO;
	private int amp2BusOutOverVoltageIO;
	private int amp2BusOutOverCurrentIO;
	private int amp2BusHOverCurrentIO;
	private int amp2BusHUnderVoltageIO;
	private int amp2BusHOverHeatIO;
}
