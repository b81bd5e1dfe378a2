/*
 * Converts a user DTO into the snapshot sent on to the front module. translate gathers the user's
 * department ids and passes them, the site's resource prefix and many user fields to one factory
 * call, then sets a few flags on the result. getExtendMap packs all twenty-five numbered extension
 * fields into a map that goes with the snapshot.
 */
package com.synefen.backend.domain.system.dispatch;

import com.synefen.backend.domain.system.configs.DispatchSiteResourceProperties;
import com.synefen.backend.domain.system.dispatch.snapshots.UserValueSnapshot;
import com.synefen.backend.domain.system.entities.DepartmentDTO;
import com.synefen.backend.domain.system.entities.UserDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>将API请求的数据转换为发送给前台模块的数据</p>
 */
public final class DispatchTranslateUtil {

    /**
     * <p>将用户转化为快照</p>
     *
     * @param userVO 用户
     * @param resourceProperties 资源相关的配置
     * @return 快照
     */
    public static UserValueSnapshot translate(final UserDTO userVO, final DispatchSiteResourceProperties resourceProperties) {
        // userVO must not be null, and resourceProperties is dereferenced for its prefix, so it
        // must not be null either.
        String defaultDepartId = userVO.getDefaultDepartment();
        // Stays an empty list rather than null when the user has no departments, so the factory
        // gets a collection in both cases.
        Collection<String> selectedDepartIds = new ArrayList<>();
        // 所有的部门id
        if (userVO.getDepartments() != null) {
            // Only ids are kept, in the iteration order of the department collection, and
            // duplicates are not removed.
            for (DepartmentDTO departmentVO : userVO.getDepartments()) {
                selectedDepartIds.add(departmentVO.getId());
            }
        }
        String resourcePrefix = resourceProperties.getPrefix();
        final UserValueSnapshot valueSnapshot = UserValueSnapshot.create(userVO.getId(), userVO.getName(),
                userVO.getLoginno(), userVO.getLoginpwd(),
                userVO.getTelephone(),userVO.getEmail(), userVO.getField11(), userVO.getField12(),userVO.getField13(),userVO.getField20(),
                defaultDepartId, userVO.getDomainid(), userVO.getField20(),userVO.getField18(), "", "",
                userVO.getLevel(), selectedDepartIds, resourcePrefix, userVO.getLastModifyTime(), getExtendMap(userVO));
        valueSnapshot.setLevel(userVO.getLevel());
        // Liaison officer, domain user and dimission flags are not factory arguments, so they are
        // set on the created snapshot.
        valueSnapshot.setLiaisonOfficer(userVO.isLiaisonOfficer());
        valueSnapshot.setDomainUser(userVO.getDomainUser());
        valueSnapshot.setIsDimission(userVO.getDimission() == 0);
        return valueSnapshot;
    }

    /**
     * <p>获得制定用户的扩展字段</p>
     *
     * @param userVO 用户
     * @return 扩展字段
     */
    private static Map<String, Object> getExtendMap(final UserDTO userVO) {
        // HashMap keeps null values, so an unset field still appears under its key; Fields 11, 12,
        // 13, 18 and 20 also reach the snapshot as positional arguments.
        Map<String, Object> map = new HashMap<>();
        map.put("Field1", userVO.getField1());
        map.put("Field2", userVO.getField2());
        map.put("Field3", userVO.getField3());
        map.put("Field4", userVO.getField4());
        map.put("Field5", userVO.getField5());

        map.put("Field6", userVO.getField6());
        map.put("Field7", userVO.getField7());
        map.put("Field8", userVO.getField8());
        map.put("Field9", userVO.getField9());
        map.put("Field10", userVO.getField10());

        map.put("Field11", userVO.getField11());
        map.put("Field12", userVO.getField12());
        map.put("Field13", userVO.getField13());
        map.put("Field14", userVO.getField14());
        map.put("Field15", userVO.getField15());

        map.put("Field16", userVO.getField16());
        map.put("Field17", userVO.getField17());
        map.put("Field18", userVO.getField18());
        map.put("Field19", userVO.getField19());
        map.put("Field20", userVO.getField20());

        map.put("Field21", userVO.getField21());
        map.put("Field22", userVO.getField22());
        map.put("Field23", userVO.getField23());
        map.put("Field24", userVO.getField24());
        map.put("Field25", userVO.getField25());
        return map;
    }
}
