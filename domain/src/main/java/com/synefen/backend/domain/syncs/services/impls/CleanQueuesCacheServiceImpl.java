/*
 * Holds an in-memory map from date key to queue-id/message-id pairs. When cleanQueuesCache runs,
 * it drops every date key other than today.
 */
package com.synefen.backend.domain.syncs.services.impls;

import com.synefen.backend.domain.syncs.services.CleanQueuesCacheService;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 摆渡服务已接收的队列ID缓存(日期 -> 队列ID -> 消息ID), 只保留当天的
 */
@Service
public class CleanQueuesCacheServiceImpl implements CleanQueuesCacheService {
    private static final Logger logger = LoggerFactory.getLogger(CleanQueuesCacheServiceImpl.class);

    /**
     * A ConcurrentHashMap, so removal can run while other threads add entries; getQueuesIds hands
     * out this same live map.
     */
    private final Map<String, Map<String, String>> queuesIds = new ConcurrentHashMap<>();

    @Override
    public void cleanQueuesCache() {
        String today = DateUtils.formatDate(new Date(), "yyyy-MM-dd"); //与摆渡分发记录时同一日期键(GMT)
        // Example: with keys for yesterday and today present, only yesterday's is removed and
        // logged.
        queuesIds.keySet().removeIf(date -> {
            if (!today.equals(date)) {
                logger.info("清除{}的队列ID缓存", date);
                return true;
            }
            return false;
        });
    }

    @Override
    public Map<String, Map<String, String>> getQueuesIds() {
        return queuesIds;
    }
}
