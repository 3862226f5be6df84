/*
 * Writes one zip archive from a list of paths, recursing into folders so each entry is named by
 * its path below the source's parent folder; the try-with-resources closes the archive even when a
 * copy fails.
 */
package com.solvono.common.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 压缩工具
 */
public class ZipUtils {

    /**
     * Zips a file, or a folder with all it holds.
     */
    public static void compress(String srcPath, String zipFile) throws IOException {
        compress(Collections.singletonList(srcPath), zipFile);
    }

    /**
     * Zips the files (or folders) that exist; missing ones are left out.
     */
    public static void compress(List<String> srcFiles, String zipFile) throws IOException {
        // FileOutputStream creates or overwrites zipFile; with an empty list or no existing source
        // the result is an archive with no entries.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String src : srcFiles) {
                File file = new File(src);
                if (file.exists()) {
                    // Each source sits at the archive root under its own name, so two sources with
                    // the same name give the same entry name, which ZipOutputStream rejects with a
                    // ZipException.
                    add(zos, file, file.getName());
                }
            }
        }
    }

    private static void add(ZipOutputStream zos, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // The trailing slash marks a directory entry, written even for an empty folder so the
            // folder survives extraction.
            zos.putNextEntry(new ZipEntry(name + "/"));
            zos.closeEntry();
            // listFiles returns null when the folder cannot be read; such a folder is treated as
            // empty.
            for (File child : children == null ? new File[0] : children) {
                add(zos, child, name + "/" + child.getName());
            }
        } else {
            zos.putNextEntry(new ZipEntry(name));
            Files.copy(file.toPath(), zos);
            zos.closeEntry();
        }
    }
}
