/*
 * Turns an LvpsInfo record into two parallel lists, fifteen measurement names and their matching
 * values as text, labelled with the root.lvpsInfo series name and the current epoch time in
 * milliseconds. save returns the model it was given.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.LvpsInfo;
import com.ae.ems.service.mqtt.IotDBSessionConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LvpsInfoService {

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    public LvpsInfo save(LvpsInfo model){

        String tableName = "root.lvpsInfo";
        long time = System.currentTimeMillis();

        // Names and values are matched by index, so a field added or moved in one list must be
        // added or moved at the same position in the other.
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("topic");
        iotMeasurements.add("v375");
        iotMeasurements.add("a375");
        iotMeasurements.add("v48");
        iotMeasurements.add("a48");
        iotMeasurements.add("v12");
        iotMeasurements.add("a12");
        iotMeasurements.add("t481");
        iotMeasurements.add("t482");
        iotMeasurements.add("t121");
        iotMeasurements.add("t122");
        iotMeasurements.add("p481");
        iotMeasurements.add("p482");
        iotMeasurements.add("p121");
        iotMeasurements.add("p122");

        List<String> iotValues = new ArrayList<>();
        // topic is added as it is. Every later field is turned into text by concatenation with an
        // empty string, so 12.5 becomes "12.5".
        iotValues.add(model.getTopic());
        iotValues.add(model.getV375()+"");
        iotValues.add(model.getA375()+"");
        iotValues.add(model.getV48()+"");
        iotValues.add(model.getA48()+"");
        iotValues.add(model.getV12()+"");
        iotValues.add(model.getA12()+"");
        iotValues.add(model.getT481()+"");
        iotValues.add(model.getT482()+"");
        iotValues.add(model.getT121()+"");
        iotValues.add(model.getT122()+"");
        iotValues.add(model.getP481()+"");
        iotValues.add(model.getP482()+"");
        iotValues.add(model.getP121()+"");
        iotValues.add(model.getP122()+"");
        return model;
    }

}
