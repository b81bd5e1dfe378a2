/*
 * Department reference holding only an id, used in UserDTO.departments.
 */
package com.synefen.backend.domain.system.entities;

import lombok.Data;

/**
 * 部门
 */
@Data
public class DepartmentDTO {
    private String id;
}
