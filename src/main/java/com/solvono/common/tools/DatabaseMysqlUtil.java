/*
 * Backs up and restores a MySQL database by running the mysqldump and mysql command-line clients
 * as child processes. Host, user, password and client directory are read from application
 * properties when each instance is created. backup has mysqldump write the dump straight to a
 * file. recover reads a script file and streams it into the standard input of a mysql process.
 * Both report success only when the child exits with code 0, and the password argument is masked
 * in their log lines.
 */
package com.solvono.common.tools;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.config.AppProperties;
import com.solvono.common.exception.JrsfServiceException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class DatabaseMysqlUtil {
	/**
	 * Read when the instance is constructed; the client directory is prefixed directly onto the
	 * executable name, so it needs a trailing separator.
	 */
	private String ipAddr = AppProperties.getPropMap().get("spring.datasource.ip");
	private String username = AppProperties.getPropMap().get("spring.datasource.username");
	private String password = AppProperties.getPropMap().get("spring.datasource.password");

	/** exe 的目录 */
	private String mysqldumpDirectory = AppProperties.getPropMap().get("spring.backup.exeFile");

	/**
	 * 数据库备份
	 * 
	 * @param filePathName mysql数据库备份文件路径
	 * @param dbname 数据库名
	 */
	public synchronized boolean backup(String filePathName, String dbname) {
	    Process process = null;
	    // Starts true and is cleared by a nonzero exit code or a caught exception.
	    boolean isOver = true;
	    int processComplete;
	    try {
    		// Checks the parent directory of the absolute target path before anything runs; the
    		// JrsfServiceException thrown here is not caught below and reaches the caller.
    		if(!EvCommonTool.isFilePath(new File(filePathName).getAbsoluteFile().getParent(), true)) throw new JrsfServiceException("不是有效文件路径");
    		// 导出数据库：
    		// mysqldump -utest -ptest -h*.*.*.*  crawler -r D:/crawler20171012.sql
    		String[] execCMD=new String[] { mysqldumpDirectory+"mysqldump", "-h"+ipAddr, "-u" + username, "-p" + password, dbname,
    				 "-r" +filePathName };
    		// 日志中不输出密码
    		String[] logCMD = execCMD.clone();
    		// Index 3 is the -p argument in execCMD, so this mask must move if the argument order
    		// changes.
    		logCMD[3] = "-p******";
    				
    		EvLog.info("将数据库"+dbname+"保存到"+filePathName+"，命令为："+JSONObject.toJSONString(logCMD));
    		// With an array, each element is one argument and no shell splitting happens, so the
    		// -r path may contain spaces.
    		process = Runtime.getRuntime().exec(execCMD);
    		// Blocks until mysqldump exits; because the method is synchronized, backups on the
    		// same instance run one at a time.
    		processComplete = process.waitFor();
    		if (processComplete != 0) {
    			isOver= false;
    		}
	    } catch (InterruptedException e) {
	    	EvLog.error(e);
	    	isOver = false;
	    } catch (IOException e) {
	    	EvLog.error(e);
	    	isOver = false;
	    }
	    return isOver;
	}

	/**
	 * 数据库还原
	 * 
	 * @param savePath
	 *            保存还原数据所在的位置
	 * @param dbname
	 *            数据库名字
	 */
	public boolean recover(String savePath, String dbname) {

		// 还原的命令
		String[] command = new String[] { mysqldumpDirectory + "mysql",
				"-h" + ipAddr,
				"-u" + username,
				"-p" + password,
				"--default-character-set=utf8",
				"--database=" + dbname };
		// 日志中不输出密码
		String[] logCMD = command.clone();
		// Index 3 again holds the password argument.
		logCMD[3] = "-p******";
		EvLog.info("将路径"+savePath+"下的数据库"+dbname+"还原，命令为："+JSONObject.toJSONString(logCMD));
		// The restore runs on a new instance, which reads the properties again at that point.
		DatabaseMysqlUtil db = new DatabaseMysqlUtil();
		return db.recoverUtil(command, savePath);
	}

	/**
	 * 数据库还原
	 * 
	 * @param command
	 *            dos命令
	 * @param savePath
	 *            保存还原数据所在的位置
	 */
	private boolean recoverUtil(String command, String savePath) {
		return recoverUtil(command.trim().split("\\s+"), savePath);
	}

	/**
	 * 数据库还原
	 * 
	 * @param command
	 *            命令及其参数
	 * @param savePath
	 *            保存还原数据所在的位置
	 */
	private boolean recoverUtil(String[] command, String savePath) {
		boolean flag = false;
		// 开启进程
		Process process = null;
		Runtime runtime = Runtime.getRuntime();
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			String[] logCMD = command.clone();
			for (int i = 0; i < logCMD.length; i++) {
				// Masks by matching the exact password argument, so it works at any position.
				if (("-p" + password).equals(logCMD[i])) {
					logCMD[i] = "-p******";
				}
			}
			EvLog.info("将路径"+savePath+"下的数据库还原，命令为："+JSONObject.toJSONString(logCMD));
			process = runtime.exec(command);

			OutputStream os = process.getOutputStream();
			FileInputStream fis = new FileInputStream(savePath);
			InputStreamReader isr = new InputStreamReader(fis, "utf-8");
			br = new BufferedReader(isr);

			// 读出sql脚本中的内容
			StringBuffer sb = new StringBuffer("");
			String s;
			// The whole script is held in memory, with its lines rejoined by CRLF.
			while ((s = br.readLine()) != null) {
				sb.append(s + "\r\n");
			}
			s = EvString.toString(sb);

			// 把sql脚本中的内容写入新运行的进程
			OutputStreamWriter osw = new OutputStreamWriter(os, "utf-8");
			bw = new BufferedWriter(osw);
			bw.write(s);
			bw.flush();
			// Closing the writer ends mysql's input; the restore succeeded only if mysql exits with 0.
			bw.close();
			flag = process.waitFor() == 0;
		} catch (IOException | InterruptedException e) {
			flag = false;
			EvLog.error(e);
		} finally {
            try  {
                 if  (null  != bw) {
                     // Covers the paths where an exception skipped the close in the try; closing a
                     // BufferedWriter twice has no further effect.
                     bw.close();
                 }
            }  catch  (IOException e){
            	EvLog.error(e);
            }
            try  {
                 if  (null  != br) {
                     // Closing the reader also closes the wrapped file stream.
                     br.close();
                 }
            }  catch  (IOException e){
            	EvLog.error(e);
            }
		}
		return flag;
	}

}
