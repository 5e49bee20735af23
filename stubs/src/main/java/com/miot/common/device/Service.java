/*
 * Stand-in for the MIoT SDK, not the real one: a service's definition, its properties and
 * actions, and the device that answers its requests.
 */
package com.miot.common.device;

import com.miot.api.DeviceManipulator;
import com.miot.common.property.Property;
import com.miot.common.property.PropertyDefinition;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Service {
    private final DeviceManipulator mDevice;
    private final Map<String, Property> mProperties = new LinkedHashMap<>();
    private final Map<String, Action> mActions = new LinkedHashMap<>();

    public Service(DeviceManipulator device, List<PropertyDefinition> properties, List<Action> actions) {
        mDevice = device;
        for (PropertyDefinition definition : properties) {
            mProperties.put(definition.getName(), new Property(definition));
        }
        for (Action action : actions) {
            mActions.put(action.getName(), action);
        }
    }

    public DeviceManipulator getDevice() {
        return mDevice;
    }

    /**
     * The property as the definition describes it, with no value.
     */
    public Property getProperty(String name) {
        return mProperties.get(name);
    }

    public Collection<Property> getProperties() {
        return mProperties.values();
    }

    public Action getAction(String name) {
        return mActions.get(name);
    }
}
