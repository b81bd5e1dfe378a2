/*
 * Contract for clearing a queue cache and reading queue ids as a nested string map.
 */
package com.synefen.backend.domain.syncs.services;

import java.util.Map;

public interface CleanQueuesCacheService {

    void cleanQueuesCache() ;
    Map<String, Map<String, String>> getQueuesIds();
}
