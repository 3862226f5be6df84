/*
 * Resolves upload paths against the configured upload root and saves uploaded multipart files
 * beneath a directory. getFullPath prefixes the upload root and passes the result to
 * getBaseFullPath, whose rules depend on the operating system. saveFile creates the directory,
 * checks the target name and then writes the bytes.
 */
package com.solvono.common.tools;

import com.solvono.common.config.JrsfApplicationConfig;
import com.solvono.common.exception.JrsfServiceException;

import java.io.File;
import java.io.IOException;

import org.springframework.util.FileCopyUtils;
import org.springframework.web.multipart.MultipartFile;

public class JrsfFileUtils {
    public static String getFullPath(String path) {
        String configPath = JrsfApplicationConfig.getFileUploadPath();
        String fullPath = configPath + File.separator + path;
        return getBaseFullPath(fullPath);
    }

    /**
     * 获取绝对路径
     *
     * @param path
     * @return
     */
    public static String getBaseFullPath(String path) {
        String os = System.getProperties().getProperty("os.name");//获取当前执行环境的操作系统名称
        // On Windows, slashes become backslashes. A path that starts with a drive letter is kept
        // as is; any other path is placed under the working directory.
        if (os.contains("Windows")) {
            path = path.replaceAll("/", "\\\\");
            if (path.matches("^[A-z]:\\\\.*$")) {
                return path;
            }
            if (path.startsWith("./")) {
                path = path.substring(2);
            }
            String userDir = System.getProperty("user.dir");
            //java的项目目录+配置文件中的路径
            path = userDir + File.separator + path;
            return path;
        } else {
            // On other systems, paths that start with /, ./ or ~/ are kept and all others get ./
            // in front, so upload/a becomes ./upload/a.
            if (path.startsWith("/") || path.startsWith("./") || path.startsWith("~/")) {
                return path;
            } else {
                return "./" + path;
            }
        }
    }

    /**
     * 保存文件
     *
     * @param file     上传文件
     * @param path     上传路径
     * @param fileName 保存文件名，如果 fileName=null，则使用原文件名
     */
    public static void saveFile(MultipartFile file, String path, String fileName) {
        // A relative path is resolved by File against the working directory, not against the
        // upload root.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // A null name falls back to the client's original file name, which still goes through the
        // containment check below.
        if (fileName == null) {
            fileName = file.getOriginalFilename();
        }
        File savedFile = new File(path, fileName);

        // After canonicalization, rejects names that resolve outside dir, such as ../x.
        if (!isInsideDir(dir, savedFile)) {
            throw new JrsfServiceException("文件名不合法");
        }

        // Existing files are never overwritten.
        if (savedFile.exists()) {
            throw new JrsfServiceException("文件已存在");
        }

        try {
            FileCopyUtils.copy(file.getBytes(), savedFile);
        } catch (Exception ex) {
            throw new JrsfServiceException(ex.getMessage());
        }
    }

    /**
     * 保存文件
     *
     * @param file 上传文件
     * @param path 上传路径
     */
    public static void saveFile(MultipartFile file, String path) {
        saveFile(file, path, null);
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator stops a sibling such as /data/upload2 from passing as inside
            // /data/upload.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            // A path that cannot be canonicalized counts as outside, so the save is refused.
            return false;
        }
    }


}
