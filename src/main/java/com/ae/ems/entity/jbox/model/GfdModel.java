/*
 * Plain data holder whose Lombok @Data annotation generates getters, setters, equals, hashCode and
 * toString for every field.
 */
package com.ae.ems.entity.jbox.model;

import lombok.Data;

@Data
public class GfdModel {
    private String topic;
    private String ID;
    private Float GFD_H_12V;
    private Float GFD_L_12V;
    private Float GFD_H_375V;
    private Float GFD_L_375V;
}
