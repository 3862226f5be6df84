/*
 * Lombok @Data holder: shared packet header plus two text fields.
 */
package com.ae.ems.underwater.response;

import lombok.Data;

@Data
public class ParsedA11Packet {

    private ParsedPacket commonPacket;
    private String dateRecState;
    private String channelSelection;
}
