/*
 * View model holding a single uploaded multipart file through a plain getter and setter.
 */
package com.solvono.common.viewmodel;

import org.springframework.web.multipart.MultipartFile;

public class BaseFile extends BaseViewModel {
    MultipartFile file;

    public MultipartFile getFile() {
        return file;
    }

    public void setFile(MultipartFile file) {
        this.file = file;
    }
}
