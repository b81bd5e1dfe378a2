/*
 * Contract with a single operation that retries synchronisation.
 */
package com.synefen.backend.domain.syncs.services;

public interface RetryDataService {
    void retrySync() ;
}
