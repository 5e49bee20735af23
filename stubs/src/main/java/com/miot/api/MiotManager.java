/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 */
package com.miot.api;

import com.miot.common.device.invocation.ActionInfo;
import com.miot.common.device.invocation.PropertyInfo;

public class MiotManager {
    /**
     * Hands each request to the device that owns the request's service.
     */
    private static final DeviceManipulator DEVICE_MANIPULATOR = new DeviceManipulator() {
        @Override
        public void readProperty(PropertyInfo propertyInfo, ReadPropertyCompletionHandler handler) {
            propertyInfo.getService().getDevice().readProperty(propertyInfo, handler);
        }

        @Override
        public void invoke(ActionInfo actionInfo, InvokeCompletionHandler handler) {
            actionInfo.getService().getDevice().invoke(actionInfo, handler);
        }

        @Override
        public void addPropertyChangedListener(PropertyInfo propertyInfo, CompletionHandler handler, PropertyChangedListener listener) {
            propertyInfo.getService().getDevice().addPropertyChangedListener(propertyInfo, handler, listener);
        }

        @Override
        public void removePropertyChangedListener(PropertyInfo propertyInfo, CompletionHandler handler) {
            propertyInfo.getService().getDevice().removePropertyChangedListener(propertyInfo, handler);
        }
    };

    public static DeviceManipulator getDeviceManipulator() {
        return DEVICE_MANIPULATOR;
    }
}
