/*
 * Stand-in for the MIoT SDK, not the real one: only the members that this library calls,
 * and those that the stand-in device needs to describe its service.
 */
package com.miot.common.property;

public class PropertyDefinition {
    private final String mName;
    private final Class<?> mType;
    private final boolean mNotifiable;

    /**
     * The data type is one of int, float and string, held as Integer, Double and String.
     */
    public PropertyDefinition(String name, String dataType, boolean notifiable) {
        mName = name;
        switch (dataType) {
            case "int":
                mType = Integer.class;
                break;
            case "float":
                mType = Double.class;
                break;
            case "string":
                mType = String.class;
                break;
            default:
                throw new IllegalArgumentException("unknown data type " + dataType + " of " + name);
        }
        mNotifiable = notifiable;
    }

    public String getName() {
        return mName;
    }

    public boolean isNotifiable() {
        return mNotifiable;
    }

    /**
     * A value is valid when it is present and of this property's data type.
     */
    public boolean isValid(Object value) {
        return mType.isInstance(value);
    }
}
