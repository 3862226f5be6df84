package com.ae.ems;

import lombok.Data;

/**
 * One entry of an FTP directory listing: the file name (empty for a directory) and its time as
 * "yyyy-MM-dd HH:mm:ss".
 */
@Data
public class FtpInfo {
    String fileName;
    String time;
}
