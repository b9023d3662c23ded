package com.ibpush.service;

/**
 * Stand-in: the vendor push service. It is not part of this build: the platform reports no push
 * service (PlatformServices.getPushService() gives null and isPushEnabled() false).
 */
public interface PushService {
}
