/*
 * Turns an MvpInfo record into two parallel lists, eleven measurement names and their values as
 * text, labelled with the root.mvpInfo series name and the current epoch time in milliseconds.
 * save returns the model.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.MvpInfo;
import com.ae.ems.service.mqtt.IotDBSessionConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MvpInfoService {

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;

    public MvpInfo save(MvpInfo model){

        String tableName = "root.mvpInfo";
        long time = System.currentTimeMillis();

        // Order must match iotValues item by item, since names and values pair only by position.
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("topic");
        iotMeasurements.add("inU");
        iotMeasurements.add("inA");
        iotMeasurements.add("outU");
        iotMeasurements.add("outA");
        iotMeasurements.add("oilP");
        iotMeasurements.add("oilT");
        iotMeasurements.add("pwSt1");
        iotMeasurements.add("pwSt2");
        iotMeasurements.add("pwSt3");
        iotMeasurements.add("pwSt4");

        List<String> iotValues = new ArrayList<>();
        iotValues.add(model.getTopic());
        // Each numeric field becomes text through concatenation with an empty string, so 3 becomes
        // "3".
        iotValues.add(model.getInU()+"");
        iotValues.add(model.getInA()+"");
        iotValues.add(model.getOutU()+"");
        iotValues.add(model.getOutA()+"");
        iotValues.add(model.getOilP()+"");
        iotValues.add(model.getOilT()+"");
        iotValues.add(model.getPwSt1()+"");
        iotValues.add(model.getPwSt2()+"");
        iotValues.add(model.getPwSt3()+"");
        iotValues.add(model.getPwSt4()+"");
        return model;
    }

}
