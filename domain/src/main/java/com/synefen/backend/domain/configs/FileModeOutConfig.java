/*
 * Mirrors FileModeConfig for the separate file.outmode.* settings. Spring binds them through
 * instance setters into static fields, which the static getters then expose. The thread pool and
 * connection sizes default to 1 here, not 5 and 10.
 */
package com.synefen.backend.domain.configs;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "file.outmode")
public class FileModeOutConfig {

    private static Boolean useFtp = false;
    private static String host;
    private static String userName;
    private static String password;
    private static int port;
    private static String filePath;
    /**
     * Without setters, binding never touches these public statics; only direct assignment changes
     * them.
     */
    public static int defaultTimeoutSecond = 10;
    public static int connectTimeoutSecond = 10;
    public static int dataTimeoutSecond = 10;
    public static int threadPoolSize = 1;
    public static int ftpConnectionSize = 1;


    public static Boolean getUseFtp() {
        return useFtp;
    }

    /**
     * Writes to the static field, so every reader of FileModeOutConfig sees the value bound last.
     */
    public void setUseFtp(Boolean useFtp) {
        FileModeOutConfig.useFtp = useFtp;
    }

    public static String getHost() {
        return host;
    }

    public void setHost(String host) {
        FileModeOutConfig.host = host;
    }

    public static String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        FileModeOutConfig.userName = userName;
    }

    public static String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        FileModeOutConfig.password = password;
    }

    public static int getPort() {
        return port;
    }

    public void setPort(int port) {
        FileModeOutConfig.port = port;
    }

    public static String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        FileModeOutConfig.filePath = filePath;
    }

}
