package com.solvono.common.viewmodel;

import com.solvono.common.authority.UserBase;
import lombok.Getter;
import lombok.Setter;

import java.util.HashMap;

/**
 * 登录会话: what a login sends and gets back.
 */
@Getter
@Setter
public class SessionViewModel {
    private String username;
    private String password;
    private String token;
    private UserBase user;
    private HashMap<String, Object> expands;
}
