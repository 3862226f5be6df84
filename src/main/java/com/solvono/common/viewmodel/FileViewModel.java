package com.solvono.common.viewmodel;

import lombok.Getter;
import lombok.Setter;

/**
 * A file carried as base64; fileType is the extension without the dot.
 */
@Getter
@Setter
public class FileViewModel {
    private String base64;
    private String fileName;
    private String fileType;
}
