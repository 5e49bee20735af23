/*
 * Stand-in for the MIoT SDK, not the real one: a request for one action of a service, with its
 * arguments; the device's answer fills the out-arguments.
 */
package com.miot.common.device.invocation;

import com.miot.common.device.Action;
import com.miot.common.device.Service;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActionInfo {
    private final Service mService;
    private final Action mAction;
    private final Map<String, Object> mArguments = new LinkedHashMap<>();

    ActionInfo(Service service, Action action) {
        mService = service;
        mAction = action;
    }

    public Service getService() {
        return mService;
    }

    public Action getAction() {
        return mAction;
    }

    /**
     * Stores the value only when the action has this in-argument and the value is of its data
     * type; returns whether it was stored.
     */
    public boolean setArgumentValue(String name, Object value) {
        if (!mAction.getInArguments().contains(name)
                || !mService.getProperty(name).getDefinition().isValid(value)) {
            return false;
        }
        mArguments.put(name, value);
        return true;
    }

    /**
     * Used by the device to answer with an out-argument.
     */
    public void setOutArgumentValue(String name, Object value) {
        mArguments.put(name, value);
    }

    public Object getArgumentValue(String name) {
        return mArguments.get(name);
    }
}
