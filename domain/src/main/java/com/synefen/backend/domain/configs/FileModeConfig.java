/*
 * Holds the connection settings bound from file.mode.* in static fields. Spring calls the instance
 * setters, and other code reads the values through the static getters without needing the bean
 * injected. Before binding runs, the getters return the defaults: useFtp false, the strings null
 * and the port 0.
 */
package com.synefen.backend.domain.configs;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

@Component
@ConfigurationProperties(prefix = "file.mode")
public class FileModeConfig {

    private static Boolean useFtp = false;
    private static String host;
    private static String userName;
    private static String password;
    private static int port;
    private static String filePath;
    /**
     * These public counters have no setters, so property binding never changes them; they keep
     * these values unless code assigns them directly.
     */
    public static int defaultTimeoutSecond = 10;
    public static int connectTimeoutSecond = 10;
    public static int dataTimeoutSecond = 10;
    public static int threadPoolSize = 5;
    public static int ftpConnectionSize = 10;

    public static Boolean getUseFtp() {
        return useFtp;
    }

    /**
     * Writes to the static field, so every instance and every static caller sees the latest bound
     * value.
     */
    public void setUseFtp(Boolean useFtp) {
        FileModeConfig.useFtp = useFtp;
    }

    public static String getHost() {
        return host;
    }

    public void setHost(String host) {
        FileModeConfig.host = host;
    }

    public static String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        FileModeConfig.userName = userName;
    }

    public static String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        FileModeConfig.password = password;
    }

    public static int getPort() {
        return port;
    }

    public void setPort(int port) {
        FileModeConfig.port = port;
    }

    public static String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        FileModeConfig.filePath = filePath;
    }

}
