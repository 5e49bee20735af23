/*
 * Stand-in device, not a real treadmill: a plain device with one service, described by a plain
 * file beside this class (ks.service, wp.service), that holds the current values of the service's
 * properties and answers the requests for it on the caller's thread.
 */
package com.miot.standin;

import com.miot.api.DeviceManipulator;
import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.device.Action;
import com.miot.common.device.Service;
import com.miot.common.device.invocation.ActionInfo;
import com.miot.common.device.invocation.PropertyInfo;
import com.miot.common.device.invocation.PropertyInfoFactory;
import com.miot.common.property.Property;
import com.miot.common.property.PropertyDefinition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInDevice extends AbstractDevice implements DeviceManipulator {
    public static final int ERROR_NOT_CONNECTED = -1;

    private final Service mService;
    private final Map<String, Object> mValues = new HashMap<>();
    private final Map<String, List<PropertyChangedListener>> mListeners = new HashMap<>();
    private final List<String> mReceivedActions = new ArrayList<>();
    private boolean mConnected = false;

    /**
     * Reads the service's description: lines "property <name> <int|float|string> [notify]" and
     * "action <name> <in-arguments> [-> <out-arguments>]"; lines starting with # are comments.
     */
    public StandInDevice(String description) {
        List<PropertyDefinition> properties = new ArrayList<>();
        List<Action> actions = new ArrayList<>();
        InputStream stream = StandInDevice.class.getResourceAsStream(description);
        if (stream == null) {
            throw new IllegalArgumentException("no description " + description);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                List<String> words = Arrays.asList(line.trim().split("\\s+"));
                if (words.get(0).equals("property")) {
                    properties.add(new PropertyDefinition(words.get(1), words.get(2), words.contains("notify")));
                } else if (words.get(0).equals("action")) {
                    int arrow = words.indexOf("->");
                    int end = arrow < 0 ? words.size() : arrow;
                    actions.add(new Action(words.get(1), words.subList(2, end),
                            arrow < 0 ? List.of() : words.subList(arrow + 1, words.size())));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        mService = new Service(this, properties, actions);
    }

    public Service getService() {
        return mService;
    }

    public void connect() {
        mConnected = true;
    }

    @Override
    public boolean isConnectionEstablished() {
        return mConnected;
    }

    /**
     * The actions received, in order, each as its name and its in-arguments.
     */
    public List<String> getReceivedActions() {
        return mReceivedActions;
    }

    /**
     * The device changes a property's value by itself, and tells the listeners of that property.
     */
    public void report(String name, Object value) {
        mValues.put(name, value);
        for (PropertyChangedListener listener : new ArrayList<>(mListeners.getOrDefault(name, List.of()))) {
            PropertyInfo propertyInfo = PropertyInfoFactory.create(mService, name);
            propertyInfo.getProperty(name).setValue(value);
            listener.onPropertyChanged(propertyInfo, name);
        }
    }

    @Override
    public void readProperty(PropertyInfo propertyInfo, ReadPropertyCompletionHandler handler) {
        if (!mConnected) {
            handler.onFailed(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        for (Property property : propertyInfo.getProperties()) {
            property.setValue(mValues.get(property.getDefinition().getName()));
        }
        handler.onSucceed(propertyInfo);
    }

    @Override
    public void invoke(ActionInfo actionInfo, InvokeCompletionHandler handler) {
        if (!mConnected) {
            handler.onFailed(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        Action action = actionInfo.getAction();
        Map<String, Object> arguments = new LinkedHashMap<>();
        for (String name : action.getInArguments()) {
            arguments.put(name, actionInfo.getArgumentValue(name));
        }
        mReceivedActions.add(action.getName() + " " + arguments);
        for (Map.Entry<String, Object> argument : arguments.entrySet()) {
            report(argument.getKey(), argument.getValue());
        }
        for (String name : action.getOutArguments()) {
            actionInfo.setOutArgumentValue(name, mValues.get(name));
        }
        handler.onSucceed(actionInfo);
    }

    @Override
    public void addPropertyChangedListener(PropertyInfo propertyInfo, CompletionHandler handler, PropertyChangedListener listener) {
        if (!mConnected) {
            handler.onFailed(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        for (Property property : propertyInfo.getProperties()) {
            mListeners.computeIfAbsent(property.getDefinition().getName(), name -> new ArrayList<>()).add(listener);
        }
        handler.onSucceed();
    }

    @Override
    public void removePropertyChangedListener(PropertyInfo propertyInfo, CompletionHandler handler) {
        if (!mConnected) {
            handler.onFailed(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        for (Property property : propertyInfo.getProperties()) {
            mListeners.remove(property.getDefinition().getName());
        }
        handler.onSucceed();
    }
}
