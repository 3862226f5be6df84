/*
 * Handles login and logout on /api/Session, both marked @AuthIgnore. Login parses the posted JSON
 * into a SessionViewModel, validates it, asks the IAuthorityService bean to authenticate, merges
 * client-sent expands into the user, builds a token, binds the user to the request context and
 * returns the session with the password cleared. Logout reads the token from the request and lets
 * the authority service invalidate it. On success it also drops the cached session, the
 * request-context data named by that session's expands, and the token itself.
 */
package com.solvono.server.controller;

import com.alibaba.fastjson.JSONObject;
import com.solvono.common.authority.AuthIgnore;
import com.solvono.common.authority.UserBase;
import com.solvono.common.context.JrsfContextHolder;
import com.solvono.common.context.JrsfRequestContext;
import com.solvono.common.exception.JrsfParameterException;
import com.solvono.common.service.IAuthorityService;
import com.solvono.common.tools.EvLog;
import com.solvono.common.tools.EvString;
import com.solvono.common.tools.I18nInternalTools;
import com.solvono.common.tools.SpringContextUtils;
import com.solvono.common.viewmodel.EnumModel.JrsfEnum;
import com.solvono.common.viewmodel.SessionViewModel;
import com.solvono.server.utils.JrsfReturn;
import com.solvono.server.utils.JrsfTokenUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/api/Session")
public class SessionController {
    /**
     * Always true as declared, so both endpoints log their input and their result.
     */
    private boolean isShowParamLog=true;

    @RequestMapping( value = "", method = RequestMethod.POST)
    @AuthIgnore
    public JrsfReturn login(@RequestBody String sessionJson) {
        if(isShowParamLog) {
            // never write the plain password into the log
            JSONObject logJson = JSONObject.parseObject(sessionJson);
            // For an empty body parseObject gives null, and the raw text is then logged as it is.
            if(logJson != null){
                logJson.remove("password");
            }
            EvLog.beforeReturn(logJson == null ? sessionJson : logJson.toJSONString());
        }
        // The body is parsed a second time into the view model, so removing the password from the
        // logged copy has no effect on the credentials checked below.
        SessionViewModel session = JSONObject.parseObject(sessionJson,SessionViewModel.class);

        // The service is looked up from the Spring context on each call rather than injected; a
        // null result stops the call before any credential is checked.
        IAuthorityService authService = SpringContextUtils.getBean(IAuthorityService.class);
        if(authService == null){
            throw new JrsfParameterException(I18nInternalTools.getMessage("No service available"));
        }
        if(EvString.isEmpty(session.getUsername())){
            throw new JrsfParameterException(I18nInternalTools.getMessage("Username is required"));
        }
        if(EvString.isEmpty(session.getPassword())){
            throw new JrsfParameterException(I18nInternalTools.getMessage("Password is required"));
        }
        UserBase user= authService.login(session);
        // A null user and a user without an id both count as failed authentication and get the
        // same message.
        if(user == null || EvString.isEmpty(user.getId())){
            throw new JrsfParameterException(I18nInternalTools.getMessage("Incorrect account information"));
        }
        // Disabled is a Boolean, so a null value is treated as enabled.
        if (user.getDisabled() != null && user.getDisabled()) {
            throw new JrsfParameterException(I18nInternalTools.getMessage("Account has been disabled"));
        }

        HashMap<String,Object> expands = user.getExpands();
        if(expands == null){
            expands = new HashMap<>();

        }
        // Client entries are applied after the user's own, so they win on equal keys. Example:
        // user {a:1} and request {a:2,b:3} give {a:2,b:3} on the user. The map is only set on the
        // user when the client sent expands.
        if(session.getExpands() != null){
            expands.putAll(session.getExpands());
            user.setExpands(expands);
        }
        // The token is built only after the merge, so the user passed in already carries the
        // merged expands.
        String token = JrsfTokenUtils.buildToken(user);

        // Clears the password before the session is returned and before it reaches the
        // after-return log.
        session.setPassword(null);
        session.setToken(token);
        session.setUser(user);

        // Makes the logged-in user the principal of the current request context for the rest of
        // this request.
        JrsfContextHolder.getCurrentContext().setPrincipal(user);
        if(isShowParamLog)
            EvLog.afterReturn(session);

        return JrsfReturn.okData(session);
    }
    /**
     * Unlike login, failures here come back as error envelopes rather than exceptions, and the
     * data of a normal reply is the boolean from the authority service.
     */
    @RequestMapping( value = "", method = RequestMethod.DELETE )
    @AuthIgnore
    public JrsfReturn logout(HttpServletRequest request) {
        if(isShowParamLog)
            EvLog.beforeReturn(null);

        IAuthorityService authService = SpringContextUtils.getBean(IAuthorityService.class);
        if(authService == null){
            return JrsfReturn.error(JrsfEnum.ErrCode.没有服务类.getValue(), "No Service!");
        }
        String token = JrsfTokenUtils.getRequestToken(request);
        if(EvString.isEmpty(token)){
            return JrsfReturn.error(JrsfEnum.ErrCode.Token缺失.getValue(), "No token!");
        }

        // Local cleanup runs only when the authority service reports success; otherwise the cached
        // session and token stay, and false is returned.
        boolean isSuccess = authService.logout(token);
        if(isSuccess){

            SessionViewModel session = JrsfContextHolder.getApplicationContext().removeSession(token);
            if(session != null && session.getExpands() != null && session.getExpands().size() > 0){
                HashMap<String,Object> expands = session.getExpands();
                JrsfRequestContext context = JrsfContextHolder.getCurrentContext();

                // Removes from the current request context every key named in the removed
                // session's expands.
                for(String key : expands.keySet()){
                    context.removeData(key);
                }
            }
            JrsfTokenUtils.removeToken(token);
        }
        if(isShowParamLog)
            EvLog.afterReturn(null);
        return JrsfReturn.okData(isSuccess);
    }
}
