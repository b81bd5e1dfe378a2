/*
 * Declares the contract for authenticating a collection of request DTOs and returning a single
 * Result.
 */
package com.synefen.backend.domain.auth.service;

import com.synefen.backend.domain.auth.dtos.AuthRequestDto;
import com.synefen.backend.domain.models.Result;

import java.util.Collection;

public interface AuthenticationService {
    Result auth(Collection<AuthRequestDto> authRequestDtos);
}
