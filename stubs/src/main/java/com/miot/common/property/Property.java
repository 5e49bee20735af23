/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls,
 * and the setter that the stand-in device answers with.
 */
package com.miot.common.property;

public class Property {
    private final PropertyDefinition mDefinition;
    private Object mValue;

    public Property(PropertyDefinition definition) {
        mDefinition = definition;
    }

    public PropertyDefinition getDefinition() {
        return mDefinition;
    }

    public Object getValue() {
        return mValue;
    }

    public void setValue(Object value) {
        mValue = value;
    }

    public boolean isValueValid() {
        return mDefinition.isValid(mValue);
    }
}
