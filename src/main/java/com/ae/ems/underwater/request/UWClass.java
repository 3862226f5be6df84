/*
 * Holds one device's IP address, port and an int connect field, with plain getters and setters
 * that store values unchecked.
 */
package com.ae.ems.underwater.request;

public class UWClass {
  private String Ip;
  private int Port;
  private int connect;

  public String getIp() {
    return Ip;
  }

  public int getPort() {
    return Port;
  }

  public int getConnect() {
    return connect;
  }

  public void setIp(String ip) {
    Ip = ip;
  }

  public void setPort(int port) {
    Port = port;
  }

  public void setConnect(int connect) {
    this.connect = connect;
  }
}
