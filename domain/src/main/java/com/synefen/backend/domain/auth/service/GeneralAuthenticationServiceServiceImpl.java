/*
 * Supplies the query that picks which screening users the shared authentication job processes, and
 * passes the injected AuthFactory up to the base class.
 */
package com.synefen.backend.domain.auth.service;

import com.synefen.backend.domain.auth.factory.AuthFactory;
import com.synefen.backend.domain.auth.service.impl.AuthenticationServiceAbstractImpl;

import org.springframework.stereotype.Service;

@Service
public class GeneralAuthenticationServiceServiceImpl extends AuthenticationServiceAbstractImpl {
    public GeneralAuthenticationServiceServiceImpl( AuthFactory authFactory) {
        super(authFactory);
    }

    @Override
    public String findUnAuthSql() {
        // Picks up to 500 certified, enabled rows whose status is null, '0' or '1' and that have a
        // photo, oldest authenticated_time first; imgPath is the text between the `,"path":"`
        // marker and the next double quote in the photo column.
        return "SELECT idnum as 'idNumber',`name` as 'securityName',SUBSTRING_INDEX(SUBSTRING_INDEX(one_inch_color_white_photo,\",\\\"path\\\":\\\"\",-1),'\\\"',1) as 'imgPath'" +
                "FROM bg_screening_users WHERE IFNULL(authenticated_status, '0') IN ('0', '1') " +
                "AND isCertified = '1' " +
                "AND enabled = '1' " +
                "AND IFNULL(one_inch_color_white_photo,'') != ''  ORDER BY authenticated_time asc LIMIT 500";
    }
}
