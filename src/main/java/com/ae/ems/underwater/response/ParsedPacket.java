package com.ae.ems.underwater.response;

import com.ae.ems.enums.CmdClass;
import lombok.Getter;
import lombok.Setter;

import java.util.Date;

@Getter
@Setter
public class ParsedPacket {

    private String ipAddress;

    /**
     * Lombok generates no setter for this field because setCommandType below is written by hand.
     */
    private CmdClass.FuncCodeEnum commandType;

    private String commandStr;

    private Date timestamp;

    // Keeps the description text in step with the command type
    public void setCommandType(CmdClass.FuncCodeEnum code) {
        this.commandType = code;
        // A null code throws NullPointerException here, after commandType has already been
        // assigned.
        this.commandStr = code.getDesc();
    }
}
