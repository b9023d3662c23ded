package com.ibpush.service;

/**
 * Stand-in: the receiver of the vendor push service's messages. The push service (a device and
 * vendor service) is not part of this build; nothing delivers push messages here.
 */
public interface PushListener {
}
