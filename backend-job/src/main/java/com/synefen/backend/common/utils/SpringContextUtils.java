/*
 * Keeps the Spring ApplicationContext in a static field so that code Spring does not inject can
 * still fetch beans by type through getBean.
 */
package com.synefen.backend.common.utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring 上下文工具类
 */
@Component
public class SpringContextUtils implements ApplicationContextAware {

    /**
     * This field is null until Spring calls setApplicationContext on this component, so getBean
     * must not run before the context has been set.
     */
    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        SpringContextUtils.applicationContext = context;
    }

    public static <T> T getBean(Class<T> clazz) {
        return applicationContext.getBean(clazz);
    }
}
