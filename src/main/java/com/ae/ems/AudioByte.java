/*
 * Data holder for raw audio bytes and their sample rate.
 */
package com.ae.ems;

import lombok.Data;

@Data
public class AudioByte {
    byte[] audioData;
    int sampleRate;
}
