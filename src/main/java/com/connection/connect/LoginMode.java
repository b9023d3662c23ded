package com.connection.connect;

/**
 * Why a connect logs in: RELOGIN logs the same session in again on a new connection.
 */
public enum LoginMode {
    RELOGIN
}
