/*
 * Reads a comma-separated list of target apps from settings into a set and answers whether an app
 * is in it. Both sides are trimmed, lowercased and stripped of trailing slashes, so "App/" matches
 * "app".
 */
package com.synefen.backend.core;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 应用配置: 哪些监管目标应用需要经由摆渡(FTP)同步
 */
@Component
public class AppConfigProperty {

    private final Set<String> ftpTargetApps;

    /**
     * An unset property gives an empty string. That string splits into one empty entry, which the
     * filter drops, so no app is synced via FTP.
     */
    public AppConfigProperty(@Value("${myapps.sync.ftp-target-apps:}") String ftpTargetApps) {
        this.ftpTargetApps = Arrays.stream(ftpTargetApps.split(","))
                .map(AppConfigProperty::normalize)
                .filter(s -> !s.isEmpty())
                .collect(Collectors.toSet());
    }

    /**
     * 目标应用是否经由摆渡(FTP)同步
     */
    public boolean isSyncViaFtp(String targetApp) {
        if (targetApp == null) {
            return false;
        }
        return ftpTargetApps.contains(normalize(targetApp));
    }

    private static String normalize(String app) {
        String s = app.trim().toLowerCase();
        while (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
