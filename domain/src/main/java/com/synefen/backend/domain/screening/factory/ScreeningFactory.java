/*
 * Looks up the background-screening provider through ObjectProvider on each call to getBSPByType,
 * so the provider does not have to exist when this factory is created.
 */
package com.synefen.backend.domain.screening.factory;

import com.synefen.backend.core.exceptions.SaasBadException;
import com.synefen.backend.domain.screening.service.BackgrounpScreeningProvider;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.stereotype.Component;

/**
 * 背调网接口工厂: 取得应用注册的背调网接口(BackgrounpScreeningProvider)
 */
@Component
public class ScreeningFactory {

    private final ObjectProvider<BackgrounpScreeningProvider> screeningProviders;

    public ScreeningFactory(ObjectProvider<BackgrounpScreeningProvider> screeningProviders) {
        this.screeningProviders = screeningProviders;
    }

    public BackgrounpScreeningProvider getBSPByType() {
        // getIfUnique gives null both when no provider bean is registered and when several are
        // registered with none marked primary; either case throws SaasBadException.
        BackgrounpScreeningProvider provider = screeningProviders.getIfUnique();
        if (provider == null) {
            throw new SaasBadException("ScreeningFactory:未注册唯一的背调网接口(BackgrounpScreeningProvider)");
        }
        return provider;
    }
}
