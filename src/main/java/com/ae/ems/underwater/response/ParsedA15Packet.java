/*
 * Lombok @Data holder pairing the shared header with two integers.
 */
package com.ae.ems.underwater.response;

import lombok.Data;

@Data
public class ParsedA15Packet {

    private ParsedPacket commonPacket;
    private int channel1;
    private int channel2;
}
