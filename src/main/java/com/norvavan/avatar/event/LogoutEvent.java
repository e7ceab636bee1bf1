/*
 * Carries no data; the event type alone signals a logout.
 */
package com.norvavan.avatar.event;

/**
 * 注销事件
 */
public class LogoutEvent {
    public LogoutEvent() {
    }
}
