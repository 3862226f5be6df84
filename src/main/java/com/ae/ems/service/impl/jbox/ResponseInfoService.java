/*
 * Turns a device response message into a time-series row under root.responseInfo. The row holds a
 * millisecond timestamp, the measurement names topic, cmdTopic, responseCode and msg, and their
 * values as strings in the same order. It is built only in local lists, and save returns the model
 * as given.
 */
package com.ae.ems.service.impl.jbox;

import com.ae.ems.entity.jbox.ResponseInfo;
import com.ae.ems.service.mqtt.IotDBSessionConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResponseInfoService {

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;


    public ResponseInfo save(ResponseInfo model) {
        String tableName = "root.responseInfo";
        long timestamp = System.currentTimeMillis();
        List<String> iotMeasurements = new ArrayList<>();
        iotMeasurements.add("topic");
        iotMeasurements.add("cmdTopic");
        iotMeasurements.add("responseCode");
        iotMeasurements.add("msg");

        List<String> iotValues = new ArrayList<>();
        iotValues.add(model.getTopic());
        iotValues.add(model.getCmdTopic());
        // String concatenation turns a null response code into the text null.
        iotValues.add(model.getResponseCode() + "");
        iotValues.add(model.getMsg());

        return model;
    }

}
