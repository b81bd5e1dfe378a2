/*
 * Holds one supervision configuration (region, admin account, source and target apps, callback and
 * service URLs), with a field-by-field copy and a validity check that looks only at the target
 * app.
 */
package com.synefen.backend.domain.models;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import org.springframework.util.StringUtils;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class SuperviseDTO {
    /**
     * Compared case-insensitively in RegionSystemDomainGroupDTO.isRegionMatch, which calls a
     * method on it, so it must be non-null there.
     */
    protected String regionId;
    /**
     * systemAdmin(监管账号)
     */
    protected String systemAdmin;
    /**
     * srcApp(推送监管机构)
     */
    protected String srcApp;
    /**
     * targetApp(专网监管机构)
     */
    protected String targetApp;
    /**
     * callbackUrl(回调路径)
     */
    protected String callbackUrl;
    /**
     * targetServiceUrl(监管回调服务)
     */
    protected String targetServiceUrl;

    @Override
    public SuperviseDTO clone() {
        SuperviseDTO superviseDTO = new SuperviseDTO();
        superviseDTO.setTargetServiceUrl(this.targetServiceUrl);
        superviseDTO.setCallbackUrl(this.callbackUrl);
        superviseDTO.setSrcApp(this.srcApp);
        superviseDTO.setSystemAdmin(this.systemAdmin);
        superviseDTO.setTargetApp(this.targetApp);
        superviseDTO.setRegionId(this.regionId);
        return superviseDTO;
    }

    /**
     * 配置是否有效
     *
     * @return 当监管部门ID存在时，返回true；否则返回false;
     */
    public boolean isValid() {
        // hasLength is false for both null and "", so a blank target app makes the whole
        // configuration invalid, while " " still counts as valid.
        return StringUtils.hasLength(this.targetApp);
    }
}
