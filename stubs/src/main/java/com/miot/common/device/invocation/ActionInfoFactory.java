/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 */
package com.miot.common.device.invocation;

import com.miot.common.device.Action;
import com.miot.common.device.Service;

public class ActionInfoFactory {
    /**
     * Returns null when the service has no action by this name.
     */
    public static ActionInfo create(Service service, String actionName) {
        Action action = service.getAction(actionName);
        return action == null ? null : new ActionInfo(service, action);
    }
}
