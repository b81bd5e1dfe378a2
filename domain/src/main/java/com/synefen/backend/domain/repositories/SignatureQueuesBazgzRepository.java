/*
 * An empty interface that declares no methods of its own.
 */
package com.synefen.backend.domain.repositories;

public interface SignatureQueuesBazgzRepository {
}
