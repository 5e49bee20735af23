/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls.
 */
package com.miot.common.device.invocation;

import com.miot.common.device.Service;

public class PropertyInfoFactory {
    public static PropertyInfo create(Service service) {
        return new PropertyInfo(service);
    }

    public static PropertyInfo create(Service service, String propertyName) {
        PropertyInfo propertyInfo = new PropertyInfo(service);
        propertyInfo.addProperty(service.getProperty(propertyName));
        return propertyInfo;
    }
}
