/*
 * Getter and setter holder: shared header, integer channel selection and two integer lists.
 */
package com.ae.ems.underwater.response;

import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class ParsedB02Packet {

    private ParsedPacket commonPacket;

    private int channelSelection;
    private List<Integer> voltageDataList;
    private List<Integer> currentDataList;
}
