/*
 * Handles file traffic under /file. It converts an upload to base64 and decodes base64 back into a
 * download. It saves uploads into relative directories with numbered renaming and passes multipart
 * files to a business service's add method. It also downloads and deletes stored files, and zips
 * or streams log files. Each path built from request input is checked with isWithin against its
 * base directory before use, and temporary files are removed in finally blocks. The log directory
 * comes from the log.path property in logback-spring.xml, falling back to the logging.path
 * setting.
 */
package com.solvono.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.authority.AuthIgnore;
import com.solvono.common.context.JrsfContextHolder;
import com.solvono.common.exception.JrsfException;
import com.solvono.common.exception.JrsfServiceException;
import com.solvono.common.service.IJrsfService;
import com.solvono.common.tools.EvCommonTool;
import com.solvono.common.tools.EvImport;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.JrsfDateUtils;
import com.solvono.common.tools.JrsfFileUtils;
import com.solvono.common.tools.ZipUtils;
import com.solvono.common.viewmodel.BaseFile;
import com.solvono.common.viewmodel.BaseViewModel;
import com.solvono.common.viewmodel.FileViewModel;
import com.solvono.server.utils.JrsfReturn;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.HttpStatus;
import org.springframework.util.FileCopyUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 文件上传控制器
 */
@RestController
@RequestMapping(value = "/file")
public class FileController {
    /**
     * Gates the EvLog calls in getLogFile; nothing in this class assigns it, so it stays true.
     */
    private boolean isShowParamLog = true;

    /**
     * Fallback log directory, used by getLogPath only when logback-spring.xml cannot supply
     * log.path.
     */
    @Value("${logging.path}")
    private String logPath;

    @RequestMapping(value = "/getBase64", method = RequestMethod.POST)
    public JrsfReturn getBase64(@RequestParam("file") MultipartFile file) throws Exception {
        if (file == null) {
            return JrsfReturn.error("文件上传失败！");
        }

        // A UUID prefix keeps same-named concurrent uploads apart. The client's file name can
        // contain path segments, so the result is checked to still lie inside the temp directory.
        File newFile = new File(EvCommonTool.getTempPath() + EvString.getUUID() + file.getOriginalFilename());
        if (!isWithin(EvCommonTool.getTempPath(), newFile)) {
            return JrsfReturn.error("文件上传失败，文件名无效");
        }
        try {
            // The base64 string is computed inside try, and the finally block then deletes the
            // temp file whether encoding succeeded or failed.
            file.transferTo(Paths.get(newFile.getCanonicalPath()));
            return JrsfReturn.okData(EvCommonTool.fileToBase64(newFile.getCanonicalPath()));
        } catch (Exception ex) {
            return JrsfReturn.error(ex);
        } finally {
            EvCommonTool.deleteFileOrDire(newFile.getCanonicalPath());
        }
    }

    @RequestMapping(value = "/getFile", method = RequestMethod.POST)
    @AuthIgnore
    public void getFile(@RequestBody FileViewModel file, HttpServletResponse response) throws Exception {
        if (file == null || EvString.isEmpty(file.getBase64())) {
            throw new Exception("文件base64字符串丢失！");
        }

        // Builds the download name, e.g. fileName "report" and fileType "pdf" give "report.pdf";
        // with no fileName a UUID is used, and with no fileType no dot is added.
        String fileName = EvString.isEmpty(file.getFileName()) ? EvString.getUUID() : file.getFileName();
        fileName += EvString.isEmpty(file.getFileType()) ? "" : "." + file.getFileType();
        // The file is decoded into the temp directory under a UUID-prefixed name, and it is
        // rejected if the supplied name would place it elsewhere.
        String filePath = EvCommonTool.getTempPath() + EvString.getUUID() + fileName;
        if (!isWithin(EvCommonTool.getTempPath(), new File(filePath))) {
            throw new Exception("文件名无效！");
        }
        File newFile = EvCommonTool.base64ToFile(file.getBase64(), filePath);

        try {
            EvImport.responseWriteFile(response, newFile);
        } catch (Exception ex) {
            throw ex;
        } finally {
            // The decoded temp file is removed after the response is written, also when writing
            // throws.
            EvCommonTool.deleteFileOrDire(newFile.getCanonicalPath());
        }
    }

    /**
     * 上传文件，同名文件已存在时在文件名后追加(1)、(2)等序号
     * 输入参数：
     *     path：相对路径，为空时使用temp/
     *     mufile：上传的文件
     * 功能：上传文件至指定的相对目录
     */
    @RequestMapping(value = "/upload", method = RequestMethod.POST)
    @AuthIgnore
    public JrsfReturn uploadFile(@RequestParam(name = "path", defaultValue = "") String path, @RequestParam(value = "file") MultipartFile mufile) throws Exception {
        // Empty uploads are rejected as well as missing ones.
        if (mufile == null || mufile.getSize() == 0) {
            return JrsfReturn.error("上传文件失败，没有有效文件数据");
        }
        // Normalises the relative directory, e.g. "" becomes "temp/" and "docs" becomes "docs/",
        // so later concatenation with the file name yields a valid relative path.
        if (StringUtils.isEmpty(path)) path = "temp/";
        if (!path.endsWith("/")) path += "/";

        String fullPath = JrsfFileUtils.getFullPath(path);
        File dir = new File(fullPath);
        // The target directory must resolve inside the storage root; it is created only after
        // passing this check.
        if (!isWithin(JrsfFileUtils.getFullPath(""), dir)) {
            return JrsfReturn.error("上传文件失败，目录无效");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }

        String fullName = mufile.getOriginalFilename();
        // Splits at the last dot, e.g. "a.b.txt" gives name "a.b" and extension ".txt"; a name
        // without a dot keeps the whole name and an empty extension.
        int lastIndex = fullName.lastIndexOf(".");
        if (lastIndex < 0) {
            lastIndex = fullName.length();
        }
        String fileName = fullName.substring(0, lastIndex);
        String extName = fullName.substring(lastIndex);

        File savedFile = new File(fullPath, fullName);
        // The original name may contain separators or "..", so the resolved file must still sit in
        // the target directory.
        if (!isWithin(fullPath, savedFile)) {
            return JrsfReturn.error("上传文件失败，文件名无效");
        }
        if (savedFile.exists()) {
            // Picks the first free name by counting a trailing "(n)" upward. For example, with
            // report.txt taken the loop tries report(1).txt, then report(2).txt. The regex accepts
            // only 1 to 9999 without a leading zero, so "report(0)" becomes "report(0)(1)".
            while (savedFile.exists()) {
                String reg = "(.*)\\([1-9][0-9]{0,3}\\)$";
                if (fileName.matches(reg)) {
                    String suffix = fileName.substring(fileName.lastIndexOf('('));
                    String strNum = suffix.substring(1, suffix.length() - 1);
                    int num = Integer.parseInt(strNum);
                    num++;
                    fileName = fileName.substring(0, fileName.length() - suffix.length()) + "(" + num + ")";
                } else {
                    fileName += "(" + 1 + ")";
                }
                savedFile = new File(fullPath, fileName + extName);
            }
        }

        try {
            // Writes the whole upload to the chosen file; exceptions are rethrown unchanged.
            FileCopyUtils.copy(mufile.getBytes(), savedFile);
        } catch (Exception ex) {
            throw ex;
        }

        // fileName is the possibly renumbered base name without extension, and path is the
        // relative path the file can later be fetched or deleted by; the same path is also the
        // message.
        Map<String, Object> result = new HashMap<>();
        result.put("fileName", fileName);
        result.put("fileExtension", extName);
        result.put("path", path + savedFile.getName()); //相对路径
        result.put("size", mufile.getSize());

        JrsfReturn jrsfReturn = JrsfReturn.okMsg(path + savedFile.getName());
        jrsfReturn.setData(result);
        return jrsfReturn;
    }

    /**
     * No HTTP method is set, so any method reaches this handler; every request parameter lands in
     * params and is bound to the service's view model.
     */
    @RequestMapping(value = "/upload/{name}")
    @AuthIgnore
    public JrsfReturn upload(@RequestParam("file") MultipartFile file, @RequestParam Map<String, Object> params, @PathVariable("name") String name) {
        IJrsfService service = (IJrsfService) EvCommonTool.getJrsfService(name);

        Method method = null;
        try {
            Class<?> clazz = service.getClass();
            // Only one level is unwrapped here, unlike the loop in AnonymousController.getObjects.
            if (clazz.getSimpleName().contains("$")) {
                clazz = (Class<?>) clazz.getGenericSuperclass();
            }
            method = clazz.getMethod("add", BaseViewModel.class);
        } catch (Exception ex) {}

        // Unlike AnonymousController, an add without AuthIgnore is still allowed when the current
        // context has a logged-in principal.
        AuthIgnore auth = method.getAnnotation(AuthIgnore.class);
        if (auth == null) {
            if (JrsfContextHolder.getCurrentContext().getPrincipal() == null) {
                throw new JrsfServiceException(HttpStatus.UNAUTHORIZED.value(), "请登录后访问！");
            }
        }

        Class<? extends BaseViewModel> clsViewModel = EvCommonTool.getJrsfViewModel(service);
        // Only view models extending BaseFile can take the multipart file, so other services are
        // refused.
        if (!BaseFile.class.isAssignableFrom(clsViewModel)) {
            throw new JrsfException("对象不支持");
        }

        String jsonString = JSONObject.toJSONString(params);
        BaseFile baseFile = (BaseFile)JSONObject.parseObject(jsonString, clsViewModel);
        // The multipart file is attached after JSON binding because it cannot travel through the
        // parameter map.
        baseFile.setFile(file);

        baseFile = (BaseFile) service.add(baseFile);
        // The file reference is cleared before the entity is returned so it is not serialised into
        // the response.
        baseFile.setFile(null);
        return JrsfReturn.okData(baseFile);
    }

    @RequestMapping(value = "/down", method = RequestMethod.GET)
    @AuthIgnore
    public void downFile(@RequestParam(name = "path", required = true) String path, HttpServletResponse response) {
        // Problems are reported by writing a JSON error string into the response body rather than
        // by throwing, since the method returns nothing.
        String errMsg = null;
        if (EvString.isEmpty(path)) {
            errMsg = JSONObject.toJSONString(JrsfReturn.error("需要下载的文件相对路径不能为空"));
        } else {
            String fullPath = JrsfFileUtils.getFullPath(path);
            File targetFile = new File(fullPath);
            if (!isWithin(JrsfFileUtils.getFullPath(""), targetFile) || !targetFile.exists()) {
                errMsg = JSONObject.toJSONString(JrsfReturn.error("需要下载的文件（相对路径和文件名称）不存在"));
            } else {
                String fileName = targetFile.getName();
                // When the last dot lies further in than a generated UUID is long, that many
                // leading characters are taken to be a UUID prefix and dropped from the download
                // name; shorter names are sent as stored.
                if (fileName.lastIndexOf(".") > EvString.getUUID().length()) {
                    fileName = fileName.substring(EvString.getUUID().length());
                }
                EvImport.responseWriteFile(response, targetFile, fileName);
            }
        }
        if (errMsg != null) {
            EvImport.responseWriteString(response, errMsg);
        }
    }

    @RequestMapping(method = RequestMethod.DELETE)
    public void deleteFile(@RequestParam(name = "path") String path) {
        String fullPath = JrsfFileUtils.getFullPath(path);
        File file = new File(fullPath);
        // Paths outside the storage root or not existing are ignored silently, and no result is
        // returned either way.
        if (isWithin(JrsfFileUtils.getFullPath(""), file) && file.exists()) {
            file.delete();
        }
    }

    @RequestMapping(value = "/getLog", method = RequestMethod.GET)
    public void getLogFile(@RequestParam(name = "name", required = false) String name, HttpServletResponse response) throws Exception {
        if (isShowParamLog) {
            EvLog.beforeReturn(null);
        }

        String logPath = this.getLogPath();
        if (logPath != null) {
            // A path without ':' is treated as relative and prefixed with the root derived from
            // the application's base path; one containing ':', such as a drive-letter path, is
            // used as is.
            if (logPath.indexOf(":") < 0) {
                logPath = EvCommonTool.getRootByFile(EvCommonTool.getBasePath()) + logPath;
            }

            // If the resolved directory does not pass isFilePath, nothing is written to the
            // response.
            if (EvCommonTool.isFilePath(logPath, true)) {
                File targetFile = null;
                try {
                    // The archive is built at a fixed name in the temp directory and deleted in
                    // the finally block after it is sent.
                    String fileName = EvCommonTool.getTempPath() + "log.zip";
                    if (!EvString.isEmpty(name)) {
                        String baseLogPath = logPath;
                        // A given name selects one file or folder under the log directory, and it
                        // is rejected if it resolves outside it.
                        logPath += "/" + EvString.toString(name);
                        if (!isWithin(baseLogPath, new File(logPath))) {
                            throw new JrsfServiceException("文件不存在！");
                        }
                        ZipUtils.compress(logPath, fileName);
                    } else {
                        List<String> srcFilePathList = new ArrayList<>();
                        // Without a name, the four standard level logs are bundled together.
                        srcFilePathList.add(logPath + "/info.log");
                        srcFilePathList.add(logPath + "/debug.log");
                        srcFilePathList.add(logPath + "/warn.log");
                        srcFilePathList.add(logPath + "/error.log");

                        ZipUtils.compress(srcFilePathList, fileName);
                    }
                    targetFile = new File(fileName);
                    // The download name carries the current time formatted as yyyyMMdd_HHmm.
                    EvImport.responseWriteFile(response, targetFile, "log_" + JrsfDateUtils.getDate("yyyyMMdd_HHmm") + ".zip");
                } finally {
                    if (targetFile != null) {
                        EvCommonTool.deleteFileOrDire(targetFile.getAbsolutePath());
                    }
                }
            }
        }

        if (isShowParamLog) {
            // Logs the resolved path, including the appended name when one was given.
            EvLog.afterReturn(logPath);
        }
    }


    @RequestMapping(value = "/log/{logName}", method = RequestMethod.GET)
    public void infoLog(@PathVariable(name = "logName") String logName, HttpServletResponse response) throws Exception {
        String logPath = getLogPath();
        String fullPath = JrsfFileUtils.getBaseFullPath(logPath);
        // The requested name always gets ".log" appended, e.g. "error" reads error.log from the
        // log directory.
        String fileName = logName+".log";
        String fullFilePath = fullPath+"/"+fileName;

        response.setContentType("text/html");
        response.setCharacterEncoding("UTF-8");
        // Headers are set before the existence check, so a missing file ends in the thrown
        // exception after they are already on the response.
        response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
        response.addHeader("Cache-Control", "no-cache");

        File file = new File(fullFilePath);
        if(!isWithin(fullPath, file) || !file.exists()){
            throw new JrsfServiceException("文件不存在！");
        }

        FileInputStream in = new FileInputStream(file);
        // Copies the file to the response in 1024-byte chunks until read returns -1.
        byte[] buf = new byte[1024];
        int len = -1;
        while((len=in.read(buf))!=-1) {
            response.getOutputStream().write(buf, 0, len);
        }
        in.close();
    }



    /**
     * Canonicalisation resolves ".." and links before comparing. Path.startsWith matches whole
     * segments, so /data/root2 is not inside /data/root. If either path cannot be resolved, the
     * target is treated as outside.
     */
    private static boolean isWithin(String baseDir, File target) {
        try {
            File base = new File(baseDir).getCanonicalFile();
            return target.getCanonicalFile().toPath().startsWith(base.toPath());
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Reads logback-spring.xml from the classpath and returns the value attribute of a top-level
     * property element named log.path. When the resource is missing, unparsable or has no such
     * property, the logPath field is returned instead.
     */
    private String getLogPath(){
        try {
            String path = "logback-spring.xml";
            ClassPathResource resource = new ClassPathResource(path);

            InputStreamReader inputStreamReader = new InputStreamReader(resource.getInputStream(), "UTF-8");
            Document document;
            try {
                SAXReader saxReader = new SAXReader();
                document = saxReader.read(inputStreamReader);

                Element rootNode = document.getRootElement();
                if (rootNode != null) {
                    List<Element> childList = rootNode.elements();
                    for (Element node : childList) {
                        if(node != null && node.getName().equals("property") && node.getParent().getName().equals("configuration")) {
                            if(node.attribute("name") != null && "log.path".equals(node.attribute("name").getValue())) {
                                return node.attribute("value").getValue();
                            }
                        }
                    }
                }
            }catch (DocumentException e){
                e.printStackTrace();
            }
        }catch (IOException ex){

        }
        return this.logPath;
    }


    /**
     * Parses the given XML file and returns the trimmed text of the top-level version element, but
     * only when the top-level groupId and artifactId match the expected values; otherwise, or on a
     * parse error, it returns null.
     */
    private String getVersionByPomXml(File file) {
        Document document = null;
        try {
            SAXReader saxReader = new SAXReader();
            document = saxReader.read(file);

            Element rootNode = document.getRootElement();
            if (rootNode != null) {
                List<Element> childList = rootNode.elements();

                for (Element node : childList) {
                    if (node != null && node.getName().equals("groupId") && node.getParent().getName().equals("project")) {
                        if (node.getTextTrim().equals("com.solvono")) { //说明找到了目标版本
                            Element artifactId = EvCommonTool.findObject(childList, o -> o.getName().equals("artifactId"));
                            if (artifactId != null && "solvono-tester".equals(artifactId.getTextTrim())) {
                                Element versionEle = EvCommonTool.findObject(childList, o -> o.getName().equals("version"));
                                if (versionEle != null) {
                                    return  versionEle.getTextTrim();
                                }
                            }
                        }
                    }
                }
            }
        }catch (DocumentException e){
            EvLog.error(e);
        }
        return null;
    }



    /**
     * Runs the upload renaming step once on a sample: "asdf(123)asdf(123)" matches, its last
     * suffix "(123)" becomes "(124)", giving "asdf(123)asdf(124)".
     */
    public static void main(String[] args){

        String fileName = "asdf(123)asdf(123)";
        String reg = "(.*)\\([1-9][0-9]{0,3}\\)$";
        if (fileName.matches(reg)) {
            String suffix = fileName.substring(fileName.lastIndexOf('('));
            String strNum = suffix.substring(1, suffix.length() - 1);
            int num = Integer.parseInt(strNum);
            num++;
            fileName = fileName.substring(0, fileName.length() - suffix.length()) + "(" + num + ")";
        }
    }
}
