/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 */
package com.miot.common.abstractdevice;

public abstract class AbstractDevice {
    public abstract boolean isConnectionEstablished();
}
