package com.solvono.common.authority;

import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;

/**
 * 当前用户: the principal of a request, carried inside the token.
 */
@Getter
@Setter
public class UserBase {
    private String id;
    private String username;
    private String jobNumber;
    private String tenantId;
    private String fullName;
    private Boolean disabled;
    private HashMap<String, Object> expands;
}
