/*
 * Stand-in for the MIoT SDK, not the real one: a request for some properties of a service,
 * which the device's answer fills with their values.
 */
package com.miot.common.device.invocation;

import com.miot.common.device.Service;
import com.miot.common.property.Property;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyInfo {
    private final Service mService;
    private final Map<String, Property> mProperties = new LinkedHashMap<>();

    PropertyInfo(Service service) {
        mService = service;
    }

    public Service getService() {
        return mService;
    }

    /**
     * Holds a property of its own, so that the answer does not touch the service's definition.
     */
    public void addProperty(Property property) {
        mProperties.put(property.getDefinition().getName(), new Property(property.getDefinition()));
    }

    public Property getProperty(String name) {
        return mProperties.get(name);
    }

    public Object getValue(String name) {
        return mProperties.get(name).getValue();
    }

    public Collection<Property> getProperties() {
        return mProperties.values();
    }
}
