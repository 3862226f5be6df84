/*
 * Declares the basic settings operations, each taking or returning string-keyed maps: basic and
 * alarm data, port settings, IP configuration, address pinging and content sending. Only
 * ipConfiguration declares a checked exception.
 */
package com.ae.ems.service;

import java.util.List;
import java.util.Map;

public interface BasicService {
	Map<String,String> getBasicData();

	Map<String,String> updateBasic(Map<String,String> map);
	
	Map<String,String> updatePortDisable(Map<String,String> map);
	
	List<Map<String,String>> alarmData();
	
	Map<String,String> updateAlarm(Map<String,String> map);
	
	Map<String,String> ipConfiguration(Map<String,String> map) throws Exception;
	
	/**
	 * Takes the port number as a string rather than a map.
	 */
	Map<String,String> portData(String portNum);
	
	Map<String,String> updatePort(Map<String,String> map);

	Map<String,Boolean> pingAddress(List<String> list);
	
	Map<String,String> sendContent(Map<String,String> map);
	
	Map<String,String> portGfdRefresh(Map<String,String> map);
	
	Map<String,String> portCurrentOver(Map<String,String> map);
}
