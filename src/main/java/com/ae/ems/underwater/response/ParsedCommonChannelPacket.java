/*
 * Getter and setter holder: shared header, integer success, text channel selection.
 */
package com.ae.ems.underwater.response;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ParsedCommonChannelPacket {

    private ParsedPacket commonPacket;
    private int success;
    private String channelSelection;
}
