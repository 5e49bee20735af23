/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 */
package com.miot.common.abstractdevice;

import com.miot.common.device.Service;

public abstract class AbstractService {
    private Service mService;

    public Service getService() {
        return mService;
    }

    /**
     * Binds the wrapper to the device's service that it speaks for.
     */
    public void setService(Service service) {
        mService = service;
    }
}
