/*
 * Turns a McuInfo record into two parallel lists, fifteen measurement names and their matching
 * values as text, labelled with the root.mcuInfo series name and the current epoch time in
 * milliseconds. save returns the model it was given.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.McuInfo;
import com.ae.ems.service.mqtt.IotDBSessionConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class McuInfoService {

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    public McuInfo save(McuInfo model){

        String tableName = "root.mcuInfo";
        long time = System.currentTimeMillis();

        // Entry i of this list names entry i of iotValues, so both lists must change together and
        // in the same order.
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("topic");
        iotMeasurements.add("master");
        iotMeasurements.add("hv");
        iotMeasurements.add("sv");
        iotMeasurements.add("ip");
        iotMeasurements.add("tem");
        iotMeasurements.add("hum");
        iotMeasurements.add("pre");
        iotMeasurements.add("pitch");
        iotMeasurements.add("roll");
        iotMeasurements.add("pt1");
        iotMeasurements.add("pt2");
        iotMeasurements.add("pt3");
        iotMeasurements.add("v");
        iotMeasurements.add("a");

        List<String> iotValues = new ArrayList<>();
        iotValues.add(model.getTopic());
        iotValues.add(model.getMaster()+"");
        // hv, sv and ip are added as they are, like topic, because their getters already return
        // String. The numeric fields go through concatenation with an empty string.
        iotValues.add(model.getHv());
        iotValues.add(model.getSv());
        iotValues.add(model.getIp());
        iotValues.add(model.getTem()+"");
        iotValues.add(model.getHum()+"");
        iotValues.add(model.getPre()+"");
        iotValues.add(model.getPitch()+"");
        iotValues.add(model.getRoll()+"");
        iotValues.add(model.getPt1()+"");
        iotValues.add(model.getPt2()+"");
        iotValues.add(model.getPt3()+"");
        iotValues.add(model.getV()+"");
        iotValues.add(model.getA()+"");
        return model;
    }

}
