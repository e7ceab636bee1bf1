package com.just.agentweb;

/**
 * Asked before a page gets a device permission (location, camera, microphone).
 * Returning true intercepts: the page is refused. Returning false lets the default handling
 * decide (the page gets what the app itself has been granted).
 */
public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
