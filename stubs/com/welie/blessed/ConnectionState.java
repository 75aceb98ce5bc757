// Replacement for BLESSED's peripheral connection state (not served).
package com.welie.blessed;

public enum ConnectionState {
    DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING
}
