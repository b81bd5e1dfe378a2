/*
 * Binds the app.form.target.* properties into one bean. Lombok's @Setter generates the setters
 * that binding uses, and the getters below return the stored values; any property that is not
 * configured stays null.
 */
package com.synefen.backend.domain.configs;

import lombok.Setter;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties("app.form.target")
@Setter
public class SyncConfig {
    private String userId;
    private String appId;
    private String formId;
    private String targetUrl;
    private String sourceUrl;

    public String getUserId() {
        return this.userId;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getFormId() {
        return this.formId;
    }

    public String getTargetUrl() {
        return this.targetUrl;
    }

    public String getSourceUrl() {
        return this.sourceUrl;
    }
}
