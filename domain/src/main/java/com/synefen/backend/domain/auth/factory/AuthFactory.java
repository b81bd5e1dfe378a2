/*
 * Picks the real-name authentication service named by myapps.auth.type. Spring injects every
 * AuthenticationService bean keyed by bean name, and the configured value is looked up in that map
 * on each call.
 */
package com.synefen.backend.domain.auth.factory;

import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.backend.domain.auth.service.AuthenticationService;

import java.util.Collections;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 实名认证服务工厂: 按配置 myapps.auth.type(认证服务的 bean 名称) 取得认证服务
 */
@Component
public class AuthFactory {

    /**
     * With required=false and no beans present, the empty default map stays, so lookups fail with
     * the exception below.
     */
    @Autowired(required = false)
    private Map<String, AuthenticationService> authenticationServices = Collections.emptyMap();

    @Value("${myapps.auth.type:}")
    private String authType;

    public AuthenticationService getAuthByType() {
        // The key must equal a bean name exactly, such as auth_common.
        AuthenticationService authenticationService = authenticationServices.get(authType);
        if (authenticationService == null) {
            // The message lists the configured type and the available bean names, so a
            // misconfiguration shows what could have been used.
            throw new SaasBadException(String.format("AuthFactory:未找到实名认证服务,myapps.auth.type=%s,可用=%s",
                    authType, authenticationServices.keySet()));
        }
        return authenticationService;
    }
}
