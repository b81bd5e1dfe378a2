/*
 * User snapshot for dispatch. The private constructor forces creation through create, which copies
 * the given user fields and extension map into a new instance, and getPriority reports
 * PriorityValue.User to the ValueSnapshot base.
 */
package com.synefen.backend.domain.system.dispatch.snapshots;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * 用户
 */
@Getter
@Setter
public class UserValueSnapshot extends ValueSnapshot {
    private String id;
    private String name;
    private String loginNo;
    private String loginPwd;
    private String telephone;
    private String email;
    private String field11;
    private String field12;
    private String field13;
    private String field20;
    private String defaultDepartId;
    private String domainId;
    private String userCode;
    private String field18;
    private String remark1;
    private String remark2;
    /**
     * A primitive int, so an unset level is 0.
     */
    private int level;
    private Collection<String> departIds;
    private String resourcePrefix;
    private Date lastModifyTime;
    /**
     * create has no parameters for liaisonOfficer, domainUser or isDimission; callers that need
     * them must call the setters afterwards.
     */
    private boolean liaisonOfficer;
    private String domainUser;
    /**
     * Boxed, so it stays null until set, whereas liaisonOfficer defaults to false.
     */
    private Boolean isDimission;

    private UserValueSnapshot() {
        //为了避免直接初始化
    }

    /**
     * Arguments are assigned in order without checks. departIds is stored as the given collection,
     * not copied, and extendMap goes to the inherited setAdditionalParams.
     */
    public static UserValueSnapshot create(String id, String name, String loginNo, String loginPwd,
                                           String telephone, String email,
                                           String field11, String field12, String field13, String field20,
                                           String defaultDepartId, String domainId, String userCode, String field18,
                                           String remark1, String remark2, int level,
                                           Collection<String> departIds, String resourcePrefix,
                                           Date lastModifyTime, Map<String, Object> extendMap) {
        UserValueSnapshot snapshot = new UserValueSnapshot();
        snapshot.setId(id);
        snapshot.setName(name);
        snapshot.setLoginNo(loginNo);
        snapshot.setLoginPwd(loginPwd);
        snapshot.setTelephone(telephone);
        snapshot.setEmail(email);
        snapshot.setField11(field11);
        snapshot.setField12(field12);
        snapshot.setField13(field13);
        snapshot.setField20(field20);
        snapshot.setDefaultDepartId(defaultDepartId);
        snapshot.setDomainId(domainId);
        snapshot.setUserCode(userCode);
        snapshot.setField18(field18);
        snapshot.setRemark1(remark1);
        snapshot.setRemark2(remark2);
        snapshot.setLevel(level);
        snapshot.setDepartIds(departIds);
        snapshot.setResourcePrefix(resourcePrefix);
        snapshot.setLastModifyTime(lastModifyTime);
        snapshot.setAdditionalParams(extendMap);
        return snapshot;
    }

    @Override
    protected PriorityValue getPriority() {
        // The same constant for every user snapshot, regardless of field values.
        return PriorityValue.User;
    }
}
