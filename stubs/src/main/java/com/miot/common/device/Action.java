/*
 * Stand-in for the MIoT SDK, not the real one: an action of a service's definition, with the
 * names of its in-arguments and out-arguments. Each argument is the property of the same name.
 */
package com.miot.common.device;

import java.util.List;

public class Action {
    private final String mName;
    private final List<String> mInArguments;
    private final List<String> mOutArguments;

    public Action(String name, List<String> inArguments, List<String> outArguments) {
        mName = name;
        mInArguments = inArguments;
        mOutArguments = outArguments;
    }

    public String getName() {
        return mName;
    }

    public List<String> getInArguments() {
        return mInArguments;
    }

    public List<String> getOutArguments() {
        return mOutArguments;
    }
}
