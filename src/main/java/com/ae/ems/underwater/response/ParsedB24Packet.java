/*
 * Getter and setter holder: shared header, reset status as text and code, channel text, integer
 * success.
 */
package com.ae.ems.underwater.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ParsedB24Packet {

    private ParsedPacket commonPacket;

    private String resetStatus;

    private int resetStatusCode;

    private String channelSelection;

    private int success;


}
