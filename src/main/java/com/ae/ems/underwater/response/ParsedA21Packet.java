/*
 * Lombok @Data holder: shared header, text channel selection, integer index.
 */
package com.ae.ems.underwater.response;

import lombok.Data;

@Data
public class ParsedA21Packet {

    private ParsedPacket commonPacket;
    private String channelSelection;
    private int packetIndex;
}
