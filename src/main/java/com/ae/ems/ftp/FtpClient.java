/*
 * Wraps Apache Commons Net FTP operations in a Spring-managed component. connect logs in and moves
 * to a remote directory, and the FTPClient it returns is then passed to listFile, upload, delete
 * or download. Every path sent to the server first goes through ftpPath. After a successful
 * connect, listing, upload or deletion, a JSON log record is published over MQTT to the
 * "Ocean/signal/logWeb" topic. listFile, delete and a successful upload also store the client they
 * used in the static ftp field, which is shared across instances.
 */
package com.ae.ems.ftp;

import com.ae.ems.FtpInfo;
import com.ae.ems.service.mqtt.IotDBSessionConfig;
import com.ae.ems.service.mqtt.msg.MqttClientMsgBack;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Component
@Configuration
@Service
public class FtpClient {
    /**
     * Holds the client last passed to listFile, delete or a successful upload; download neither
     * reads nor sets it.
     */
    public static FTPClient ftp;

    @Autowired
    MqttClientMsgBack mqttClientMsgBack;

    @Autowired
    IotDBSessionConfig iotDBSessionConfig;
    private static final Logger LOGGER = LoggerFactory.getLogger(FtpClient.class);

    /**
     * Re-encodes a path by reading its UTF-8 bytes back as ISO-8859-1, so each byte becomes one
     * char; a character that takes three bytes in UTF-8 becomes three chars. Both charsets are
     * required on every Java platform, so the empty-string fallback is not reached in practice.
     */
    public static String ftpPath(String path) {
        try {
            return new String(path.getBytes("UTF-8"), "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * A refused connection, a rejected login or any other failure is thrown to the caller.
     */
    public FTPClient connect(String ip, Integer port, String username, String password, String remotePath) throws Exception {
        FTPClient ftpClient = new FTPClient();
        try {
            ftpClient.connect(ip, port);
            // The greeting reply must be a 2xx code; anything else disconnects and throws before
            // login is attempted.
            int reply = ftpClient.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                ftpClient.disconnect();
                LOGGER.info("无法连接至FTP服务器!");
                throw new Exception("无法连接至FTP服务器!");
            }

            if (!ftpClient.login(username, password)) {
                ftpClient.logout();
                LOGGER.info("错误的用户名或密码!");
                throw new Exception("错误的用户名或密码!");
            }
            LOGGER.info("connect ftp server host = {},port = {} success", ip, port);

            // The log record is a flat map of strings serialized with fastjson; every publishing
            // method here uses the same five keys.
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "ftp连接成功，ip= " + ip + "，port= " + port);
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap), "Ocean/signal/logWeb");

            // 转到指定下载目录
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            ftpClient.setControlEncoding("UTF-8");
            boolean rc = ftpClient.changeWorkingDirectory(ftpPath(remotePath));
            // A failed directory change is only printed; the client is still returned, and later
            // relative paths resolve against the login directory.
            if (!rc) {
                System.out.println("切换目录出错!");
            }

        } catch (Exception e) {
            // A failure at any step, including the two exceptions thrown above, is logged and
            // rethrown unchanged.
            LOGGER.info("FTP连接失败!");
            throw e;
        }
        return ftpClient;
    }

    /**
     * Lists the current working directory, keeps entries whose name contains searchData, then
     * orders them by flag: 1 newest first, 2 oldest first, 3 name descending, 4 name ascending,
     * and any other value keeps listing order. flag and searchData must be non-null, and an empty
     * searchData matches every entry.
     */
    public List<FtpInfo> listFile(FTPClient ftpClient, Integer flag, String searchData) {
        List<FtpInfo> ftpInfos = new ArrayList<>();
        List<FtpInfo> ftpInfosAfter = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            FTPFile[] ftpFiles = ftpClient.listFiles();
            for (FTPFile f : ftpFiles) {
                FtpInfo ftpInfo = new FtpInfo();
                // Zero-padded fields running from year down to second make string order equal time
                // order, which TimeComparator relies on.
                String time = sdf.format(f.getTimestamp().getTime());
                // Directories and other non-file entries keep an empty name, so they survive the
                // filter only when searchData is empty.
                String info = "";
                if (f.isFile()) {
                    info = f.getName();
                }
                ftpInfo.setFileName(info);
                ftpInfo.setTime(time);
                ftpInfos.add(ftpInfo);
            }
        } catch (IOException e) {
            // A listing error is only printed, so the method continues with an empty list and
            // still publishes a success log.
            e.printStackTrace();
        }
        for (FtpInfo ftpInfo : ftpInfos) {
            if (ftpInfo.getFileName().contains(searchData)) {
                ftpInfosAfter.add(ftpInfo);
            }
        }
        //文件列表排序
        if (flag == 1 || flag == 2) {
            ftpInfosAfter.sort(new TimeComparator());
        } else if (flag == 3 || flag == 4) {
            ftpInfosAfter.sort(new NameComparator());
        }
        //倒排
        if (flag == 1 || flag == 3) {
            // Reversing the ascending sort gives descending order for flags 1 and 3.
            Collections.reverse(ftpInfosAfter);
        }
        ftp = ftpClient;
        System.out.println(ftpInfosAfter);
        Map<String, String> logMap = new HashMap<>();
        logMap.put("logType", "1");
        logMap.put("logGrade", "Info");
        logMap.put("logTime", new Date().toString());
        logMap.put("logSource", "用户操作");
        logMap.put("logDetail", "ftp文件查询成功");
        mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap), "Ocean/signal/logWeb");
        return ftpInfosAfter;
    }

    /**
     * Both comparators sort ascending by one string field; List.sort is stable, so ties keep
     * listing order.
     */
    static class TimeComparator implements Comparator<FtpInfo> {
        public int compare(FtpInfo o1, FtpInfo o2) {
            //升序排列
            return o1.getTime().compareTo(o2.getTime());
        }
    }

    static class NameComparator implements Comparator<FtpInfo> {
        public int compare(FtpInfo o1, FtpInfo o2) {
            //升序排列
            return o1.getFileName().compareTo(o2.getFileName());
        }
    }

    /**
     * A null file falls back to signalFile/temp.wav under the working directory. ".wav" is always
     * appended to the remote name. A failed upload is thrown to the caller.
     */
    public void upload(FTPClient ftpClient, String fileName, File file) throws IOException {
        if (file == null)
            file = new File(System.getProperty("user.dir") + "/signalFile/temp.wav");
        // 将本地文件上传到ftp服务器的fileName.wav
        try {
            // The remote name is relative, so the file lands in the working directory chosen in
            // connect.
            String remotePath = ftpPath(fileName + ".wav");
            InputStream inStream = new FileInputStream(file);
            OutputStream outStream = ftpClient.storeFileStream(remotePath);
            // A null stream means the server refused the store, for example for lack of permission.
            if (outStream == null) {
                inStream.close();
                throw new IOException("加载文件" + fileName + ".wav失败!");
            }
            // Copies in 4000-byte chunks until read reports end of stream.
            byte[] buffer = new byte[4000];
            while (true) {
                int n = inStream.read(buffer);
                if (n <= 0) break;
                outStream.write(buffer, 0, n);
            }
            inStream.close();
            outStream.close();
            // completePendingCommand reads the server's final reply for the transfer; it must
            // follow closing the data stream, otherwise the next command on this client would read
            // that leftover reply.
            if (!ftpClient.completePendingCommand()) {
                throw new IOException("加载文件" + fileName + ".wav失败!");
            }
            System.out.println("加载文件" + fileName + ".wav成功");
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "加载文件" + fileName + ".wav至波形文件库成功");
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap), "Ocean/signal/logWeb");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            throw e1;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        ftp = ftpClient;
    }

    /**
     * Deletes each path relative to the working directory and publishes one log record per path;
     * an empty array publishes nothing but still sets ftp.
     */
    public void delete(FTPClient ftpClient, String filePaths[]) throws IOException {
        // 删除ftp服务器上的指定文件
        for (String filePath : filePaths) {
            ftpClient.deleteFile(ftpPath(filePath));
            System.out.println("删除文件" + filePath + "成功");
            Map<String, String> logMap = new HashMap<>();
            logMap.put("logType", "1");
            logMap.put("logGrade", "Info");
            logMap.put("logTime", new Date().toString());
            logMap.put("logSource", "用户操作");
            logMap.put("logDetail", "删除文件" + filePath + "成功");
            mqttClientMsgBack.publishToSubscribers(JSON.toJSONString(logMap), "Ocean/signal/logWeb");
        }
        ftp = ftpClient;
    }

    /**
     * Static, so it publishes no log record. The local file is opened and truncated before the
     * remote file is requested, so a missing remote file leaves an empty local file. filePathLocal
     * needs a parent component, since getParentFile returns null otherwise.
     */
    public static void download(FTPClient ftpClient, String filePathLocal, String filePathRemote) throws Exception {
        File localFile = new File(filePathLocal);
        localFile.getParentFile().mkdirs();
        String remotePath = ftpPath(filePathRemote);
        OutputStream outStream = new FileOutputStream(localFile);
        InputStream inStream = ftpClient.retrieveFileStream(remotePath);
        if (inStream == null) {
            throw new Exception("远程文件不存在!" + remotePath);
        }
        byte[] buffer = new byte[4000];
        while (true) {
            int n = inStream.read(buffer);
            if (n <= 0) break;
            outStream.write(buffer, 0, n);
        }
        inStream.close();
        outStream.close();
        // As in upload, the final transfer reply must be read after the stream is closed before
        // this client can issue another command.
        if (!ftpClient.completePendingCommand()) {
            throw new Exception("下载文件失败!" + remotePath);
        }
    }

}
