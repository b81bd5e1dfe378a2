package com.synefen.event.enums;

/**
 * 表单数据的事件动作
 */
public enum EventAction {
    /** 删除 */
    Deleted
}
