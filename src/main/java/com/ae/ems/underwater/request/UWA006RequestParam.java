/*
 * Request body that pairs an amplifier channel selection with a long trigger time; Lombok @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.ae.ems.underwater.request;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class UWA006RequestParam {
    @ApiModelProperty("功放通道选择:0x01: 功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private byte channelSelection;

    @ApiModelProperty("功放通道选择:0x01: 功放1；\n" +
            "0x02：功放2；\n" +
            "0x03：功放1&2；")
    private long triggerTime;


}
