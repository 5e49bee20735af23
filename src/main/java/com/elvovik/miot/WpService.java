/*
 * Wraps one device service as typed Java calls over the MIoT SDK's shared device manipulator. The
 * getters each read one property and convert the raw value to Integer, Double, String or one of
 * the three enums at the end of the file. getProperties reads twenty-one properties in one
 * request. The action methods fill the arguments of a named action and invoke it.
 * subscribeNotifications registers for changes to the notifiable properties and routes nine of
 * them to a listener. Results come back only through the handler passed in, and a MiotException
 * thrown by the checks before the manipulator call means nothing was sent.
 */
package com.elvovik.miot;

import com.miot.api.CompletionHandler;
import com.miot.api.DeviceManipulator;
import com.miot.api.MiotManager;
import com.miot.common.abstractdevice.AbstractDevice;
import com.miot.common.abstractdevice.AbstractService;
import com.miot.common.device.invocation.ActionInfo;
import com.miot.common.device.invocation.ActionInfoFactory;
import com.miot.common.device.invocation.PropertyInfo;
import com.miot.common.device.invocation.PropertyInfoFactory;
import com.miot.common.exception.MiotException;
import com.miot.common.property.Property;

public class WpService extends AbstractService {

    private static final String TAG = "WpService";
    /**
     * Property names are lookup keys in both directions: PropertyInfoFactory.create and
     * getService().getProperty resolve them against the service definition, and
     * responseInfo.getProperty reads them back out of replies. Each value must therefore match the
     * definition's spelling exactly, case and underscores included, or the lookup finds a
     * different entry or none.
     */
    public static final String PROPERTY_Mode = "Mode";

    /**
     * Speed, Max, StartSpeed and Sp are the four properties handled as Double throughout this
     * class; every other numeric property is handled as Integer.
     */
    public static final String PROPERTY_Speed = "Speed";

    public static final String PROPERTY_Dist = "Dist";

    public static final String PROPERTY_Step = "Step";

    /**
     * Time, Step, Dist and Sp have getters but no setter action here, so from this class they can
     * only be read or observed.
     */
    public static final String PROPERTY_Time = "Time";

    public static final String PROPERTY_Cal = "Cal";

    public static final String PROPERTY_Max = "Max";

    /**
     * Initial and Button_id are read-only from this class: each has a getter and a slot in
     * getProperties, but no action writes them and the notification listener has no method for
     * them.
     */
    public static final String PROPERTY_Initial = "Initial";

    public static final String PROPERTY_Sensitivity = "Sensitivity";

    public static final String PROPERTY_Button_id = "Button_id";

    /**
     * Goal is the only property read as a String with no conversion; GoalType and GoalValue are
     * separate Integer properties, and set_goal writes those two rather than Goal.
     */
    public static final String PROPERTY_Goal = "Goal";

    public static final String PROPERTY_GoalType = "GoalType";

    public static final String PROPERTY_GoalValue = "GoalValue";

    public static final String PROPERTY_StartSpeed = "StartSpeed";

    public static final String PROPERTY_Auto = "Auto";

    public static final String PROPERTY_Lock = "Lock";

    /**
     * State, Power and Type travel as strings and are turned into the enums declared at the end of
     * the file by valueOf, so the strings the device sends must equal a constant name exactly.
     */
    public static final String PROPERTY_State = "State";

    public static final String PROPERTY_Type = "Type";

    public static final String PROPERTY_Disp = "Disp";

    public static final String PROPERTY_Power = "Power";

    public static final String PROPERTY_Sp = "Sp";

    /**
     * Correct and NewStep have no getter and are not requested by getProperties; they appear only
     * as argument names, for set_cali and tutorial respectively.
     */
    public static final String PROPERTY_Correct = "Correct";

    public static final String PROPERTY_NewStep = "NewStep";

    /**
     * Action names are passed to ActionInfoFactory.create, and each has one method below with the
     * same name. The action methods treat a null result from the factory as failure and throw
     * before anything is sent.
     */
    public static final String ACTION_set_auto = "set_auto";

    public static final String ACTION_set_cali = "set_cali";

    public static final String ACTION_set_disp = "set_disp";

    public static final String ACTION_set_goal = "set_goal";

    public static final String ACTION_set_lock = "set_lock";

    public static final String ACTION_set_max = "set_max";

    public static final String ACTION_set_mode = "set_mode";

    public static final String ACTION_set_power = "set_power";

    public static final String ACTION_set_sensitivity = "set_sensitivity";

    public static final String ACTION_set_speed = "set_speed";

    public static final String ACTION_set_start_speed = "set_start_speed";

    public static final String ACTION_set_state = "set_state";

    public static final String ACTION_set_type = "set_type";

    /**
     * speed_down and speed_up take no arguments, so their methods skip the argument step and go
     * straight from the action lookup to invoke.
     */
    public static final String ACTION_speed_down = "speed_down";

    public static final String ACTION_speed_up = "speed_up";

    public static final String ACTION_tutorial = "tutorial";

    /**
     * Device this service belongs to; it is read only for isConnectionEstablished, which gates
     * every getter and action method but not subscribeNotifications or unsubscribeNotifications.
     * It is set once in the constructor and never replaced.
     */
    private AbstractDevice mDevice;

    /**
     * Each property getter has its own handler type so onSucceed can carry the converted Java
     * type. The callbacks below call one of the two methods per response: onFailed receives either
     * the manipulator's own error or code 3004 when the value came back flagged invalid.
     */
    public interface GetModeCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Speed is delivered as a Double; callers wanting a whole number must convert it themselves.
     */
    public interface GetSpeedCompletionHandler {
        void onSucceed(Double value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetDistCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetStepCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetTimeCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetCalCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetMaxCompletionHandler {
        void onSucceed(Double value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetInitialCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetSensitivityCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetButton_idCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Goal is delivered as the raw String the device reported, which may be empty; no parsing is
     * applied in this class.
     */
    public interface GetGoalCompletionHandler {
        void onSucceed(String value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetGoalTypeCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetGoalValueCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetStartSpeedCompletionHandler {
        void onSucceed(Double value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetAutoCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetLockCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * The enum handlers for State, Power and Type receive an already converted constant, never the
     * raw string.
     */
    public interface GetStateCompletionHandler {
        void onSucceed(WpService.State value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetPowerCompletionHandler {
        void onSucceed(WpService.Power value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetTypeCompletionHandler {
        void onSucceed(WpService.Type value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetDispCompletionHandler {
        void onSucceed(Integer value);

        void onFailed(int errorCode, String errorMessage);
    }

    public interface GetSpCompletionHandler {
        void onSucceed(Double value);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Receives all twenty-one values positionally, in the same order the request adds them in
     * getProperties. Any argument may be null when the device marked that value invalid, so
     * implementations must null-check each one rather than wait for onFailed, which is reached
     * only when the whole request fails.
     */
    public interface GetPropertiesCompletionHandler {
        void onSucceed(Integer Mode, Double Speed, Integer Dist, Integer Step, Integer Time, Integer Cal, Double Max, Integer Initial, Integer Sensitivity, Integer Button_id, String Goal, Integer GoalType, Integer GoalValue, Double StartSpeed, Integer Auto, Integer Lock, WpService.State State, WpService.Power Power, WpService.Type Type, Integer Disp, Double Sp);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * The device passed in decides whether calls are allowed; with a null device the first getter
     * or action would fail with a NullPointerException at the connection check.
     */
    public WpService(AbstractDevice mDevice) {
        this.mDevice = mDevice;
    }

    /**
     * Reads the Sp property alone. The connection check runs first and throws synchronously, so a
     * disconnected device never reaches the manipulator and the handler is not called; otherwise
     * the result arrives through the anonymous callback, which unwraps the value as a Double.
     */
    public void getSp(final WpService.GetSpCompletionHandler handler) throws MiotException {
        // The check runs on each call, so a service object created while connected still refuses
        // calls once isConnectionEstablished turns false.
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        // Passing a name to create builds a request holding just that one property of this
        // service, unlike the empty request getProperties starts from.
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Sp);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Double value = null;

                // A reply can arrive through onSucceed and still carry a value flagged invalid;
                // the flag is tested before the cast so an invalid value is never cast.
                Property property = responseInfo.getProperty(PROPERTY_Sp);
                if (property.isValueValid()) {
                    // The cast assumes Sp is held as a Double; a value of another class would
                    // throw ClassCastException inside this callback rather than reach onFailed.
                    value = (Double) responseInfo.getValue(PROPERTY_Sp);
                    handler.onSucceed(value);
                } else {
                    // An invalid value becomes a failure with code 3004 and the raw value appended
                    // to the message; a raw value of null, for example, makes the message end in
                    // "null".
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Transport and device errors pass through with the manipulator's own code and
                // message unchanged, so callers cannot tell them apart from 3004 by anything but
                // the code.
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Same flow as getSp, delivering Disp as an Integer; set_disp is the matching write.
     */
    public void getDisp(final GetDispCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Disp);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Disp);
                if (property.isValueValid()) {
                    // Disp is cast to Integer, so a value held as any other number class throws
                    // ClassCastException here instead of being converted.
                    value = (Integer) responseInfo.getValue(PROPERTY_Disp);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Type, which arrives as a String and is mapped to the Type enum by exact constant name.
     */
    public void getType(final GetTypeCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Type);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Type value = null;

                Property property = responseInfo.getProperty(PROPERTY_Type);
                if (property.isValueValid()) {
                    // Type.valueOf needs the raw string to equal undefined, fixed or auto exactly;
                    // any other string, including a different case, throws
                    // IllegalArgumentException from inside the callback, and a null string throws
                    // NullPointerException.
                    value = Type.valueOf((String) responseInfo.getValue(PROPERTY_Type));
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Mirror of getType for Power; the raw string must be one of undefined, on or off.
     */
    public void getPower(final GetPowerCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Power);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Power value = null;

                Property property = responseInfo.getProperty(PROPERTY_Power);
                if (property.isValueValid()) {
                    // A string such as "ON" does not match the lowercase constant on and throws
                    // here, so the device's spelling and the enum names must stay in step.
                    value = Power.valueOf((String) responseInfo.getValue(PROPERTY_Power));
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Mirror of getType for State; the raw string must be one of undefined, run or stop, the same
     * names set_state sends.
     */
    public void getState(final GetStateCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_State);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                State value = null;

                Property property = responseInfo.getProperty(PROPERTY_State);
                if (property.isValueValid()) {
                    // The same conversion is done in getProperties and in the notification switch,
                    // so renaming a State constant affects all three readers and set_state
                    // together.
                    value = State.valueOf((String) responseInfo.getValue(PROPERTY_State));
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Lock is read as a plain Integer; this class attaches no meaning or range to it, and set_lock
     * sends whatever Integer the caller gives, subject only to setArgumentValue accepting it.
     */
    public void getLock(final GetLockCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Lock);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Lock);
                if (property.isValueValid()) {
                    // The boxed Integer is handed on as is; a caller unboxing it to int must first
                    // have gone through the valid branch, which is the only path that calls
                    // onSucceed.
                    value = (Integer) responseInfo.getValue(PROPERTY_Lock);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Auto is an Integer property, separate from the auto constant of the Type enum; the two are
     * read and written through different methods.
     */
    public void getAuto(final GetAutoCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Auto);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Auto);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Auto);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads StartSpeed as a Double, the same type set_start_speed takes, so a value read here can
     * be passed straight back to the setter.
     */
    public void getStartSpeed(final GetStartSpeedCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_StartSpeed);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Double value = null;

                Property property = responseInfo.getProperty(PROPERTY_StartSpeed);
                if (property.isValueValid()) {
                    value = (Double) responseInfo.getValue(PROPERTY_StartSpeed);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads GoalValue as an Integer; set_goal writes it only together with GoalType, never alone.
     */
    public void getGoalValue(final GetGoalValueCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_GoalValue);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_GoalValue);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_GoalValue);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads GoalType as an Integer; like GoalValue it has no single-argument setter.
     */
    public void getGoalType(final GetGoalTypeCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_GoalType);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_GoalType);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_GoalType);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Goal as a String; no setter in this class writes Goal directly.
     */
    public void getGoal(final GetGoalCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Goal);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                String value = null;

                Property property = responseInfo.getProperty(PROPERTY_Goal);
                if (property.isValueValid()) {
                    // No conversion is applied; the String is handed on as the device reported it,
                    // empty strings included.
                    value = (String) responseInfo.getValue(PROPERTY_Goal);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Button_id has a getter but no setter action, so this class can only read it.
     */
    public void getButton_id(final GetButton_idCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Button_id);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Button_id);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Button_id);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Sensitivity as an Integer; set_sensitivity is the matching write.
     */
    public void getSensitivity(final GetSensitivityCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Sensitivity);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Sensitivity);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Sensitivity);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Initial is read-only from this class: it has this getter and a getProperties slot, nothing
     * more.
     */
    public void getInitial(final GetInitialCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Initial);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Initial);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Initial);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Max as a Double, the same type set_max takes.
     */
    public void getMax(final GetMaxCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Max);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Double value = null;

                Property property = responseInfo.getProperty(PROPERTY_Max);
                if (property.isValueValid()) {
                    value = (Double) responseInfo.getValue(PROPERTY_Max);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Cal as an Integer. The set_cali action takes a Correct argument rather than Cal, so
     * reading and writing here go through different names.
     */
    public void getCal(final GetCalCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Cal);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Cal);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Cal);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Time as an Integer; there is no setter, and onTimeChanged is the only other path that
     * delivers it.
     */
    public void getTime(final GetTimeCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Time);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Time);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Time);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Step as an Integer; NewStep, passed to tutorial, is a separate name and is not read
     * back by this method.
     */
    public void getStep(final GetStepCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Step);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Step);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Step);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Dist as an Integer; read-only from this class, with changes also delivered through
     * onDistChanged.
     */
    public void getDist(final GetDistCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Dist);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Dist);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Dist);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Speed as a Double. set_speed writes it, and speed_up and speed_down change it through
     * argument-free actions.
     */
    public void getSpeed(final GetSpeedCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Speed);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Double value = null;

                Property property = responseInfo.getProperty(PROPERTY_Speed);
                if (property.isValueValid()) {
                    value = (Double) responseInfo.getValue(PROPERTY_Speed);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads Mode as an Integer; set_mode is the matching write and onModeChanged delivers changes.
     */
    public void getMode(final GetModeCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), PROPERTY_Mode);

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                Integer value = null;

                Property property = responseInfo.getProperty(PROPERTY_Mode);
                if (property.isValueValid()) {
                    value = (Integer) responseInfo.getValue(PROPERTY_Mode);
                    handler.onSucceed(value);
                } else {
                    handler.onFailed(3004, "device response valid: " + property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Reads twenty-one properties in a single request instead of twenty-one round trips. Unlike
     * the single getters it never reports an invalid value as a failure: each invalid entry just
     * becomes a null argument, and onFailed is reached only when the manipulator itself fails.
     */
    public void getProperties(final WpService.GetPropertiesCompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        // create without a name starts an empty request for this service; the addProperty calls
        // below fill it, looking each Property up in the service definition by name.
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService());
        // The response is read back by name, so the order of these calls does not affect which
        // value lands where. Adding a property needs a line here, a local, a read below and a new
        // handler parameter.
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Mode));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Speed));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Dist));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Step));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Time));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Cal));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Max));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Initial));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Sensitivity));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Button_id));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Goal));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_GoalType));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_GoalValue));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_StartSpeed));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Auto));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Lock));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_State));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Power));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Type));
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Disp));
        // Sp is the last of the twenty-one; NewStep and Correct are not requested here.
        propertyInfo.addProperty(getService().getProperty(PROPERTY_Sp));

        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {

            @Override
            public void onSucceed(PropertyInfo responseInfo) {
                // Locals start as null so any property left invalid reaches the handler as null.
                Integer Mode = null;
                Double Speed = null;
                Integer Dist = null;
                Integer Step = null;
                Integer Time = null;
                Integer Cal = null;
                Double Max = null;
                Integer Initial = null;
                Integer Sensitivity = null;
                Integer Button_id = null;
                String Goal = null;
                Integer GoalType = null;
                Integer GoalValue = null;
                Double StartSpeed = null;
                Integer Auto = null;
                Integer Lock = null;
                State State = null;
                Power Power = null;
                Type Type = null;
                Integer Disp = null;
                Double Sp = null;

                Property Mode_property = responseInfo.getProperty(PROPERTY_Mode);
                // Values are read through the Property object rather than responseInfo.getValue as
                // the single getters do; either way the validity flag is tested before the cast.
                Mode = Mode_property.isValueValid() ? (Integer) Mode_property.getValue() : null;

                Property Speed_property = responseInfo.getProperty(PROPERTY_Speed);
                Speed = Speed_property.isValueValid() ? (Double) Speed_property.getValue() : null;

                Property Dist_property = responseInfo.getProperty(PROPERTY_Dist);
                Dist = Dist_property.isValueValid() ? (Integer) Dist_property.getValue() : null;

                Property Step_property = responseInfo.getProperty(PROPERTY_Step);
                Step = Step_property.isValueValid() ? (Integer) Step_property.getValue() : null;

                Property Time_property = responseInfo.getProperty(PROPERTY_Time);
                Time = Time_property.isValueValid() ? (Integer) Time_property.getValue() : null;

                Property Cal_property = responseInfo.getProperty(PROPERTY_Cal);
                Cal = Cal_property.isValueValid() ? (Integer) Cal_property.getValue() : null;

                Property Max_property = responseInfo.getProperty(PROPERTY_Max);
                Max = Max_property.isValueValid() ? (Double) Max_property.getValue() : null;

                Property Initial_property = responseInfo.getProperty(PROPERTY_Initial);
                Initial = Initial_property.isValueValid() ? (Integer) Initial_property.getValue() : null;

                Property Sensitivity_property = responseInfo.getProperty(PROPERTY_Sensitivity);
                Sensitivity = Sensitivity_property.isValueValid() ? (Integer) Sensitivity_property.getValue() : null;

                Property Button_id_property = responseInfo.getProperty(PROPERTY_Button_id);
                Button_id = Button_id_property.isValueValid() ? (Integer) Button_id_property.getValue() : null;

                Property Goal_property = responseInfo.getProperty(PROPERTY_Goal);
                // Goal is the only entry taken without a numeric cast or enum conversion.
                Goal = Goal_property.isValueValid() ? ((String) Goal_property.getValue()) : null;

                Property GoalType_property = responseInfo.getProperty(PROPERTY_GoalType);
                GoalType = GoalType_property.isValueValid() ? (Integer) GoalType_property.getValue() : null;

                Property GoalValue_property = responseInfo.getProperty(PROPERTY_GoalValue);
                GoalValue = GoalValue_property.isValueValid() ? (Integer) GoalValue_property.getValue() : null;

                Property StartSpeed_property = responseInfo.getProperty(PROPERTY_StartSpeed);
                StartSpeed = StartSpeed_property.isValueValid() ? (Double) StartSpeed_property.getValue() : null;

                Property Auto_property = responseInfo.getProperty(PROPERTY_Auto);
                Auto = Auto_property.isValueValid() ? (Integer) Auto_property.getValue() : null;

                Property Lock_property = responseInfo.getProperty(PROPERTY_Lock);
                Lock = Lock_property.isValueValid() ? (Integer) Lock_property.getValue() : null;

                Property State_property = responseInfo.getProperty(PROPERTY_State);
                // The local named State obscures the type name in expressions, so the qualified
                // WpService.State makes the enum's static valueOf the target. A string matching no
                // constant throws here and aborts the whole callback, so the handler is then never
                // called.
                State = State_property.isValueValid() ? WpService.State.valueOf((String) State_property.getValue()) : null;

                Property Power_property = responseInfo.getProperty(PROPERTY_Power);
                Power = Power_property.isValueValid() ? WpService.Power.valueOf((String) Power_property.getValue()) : null;

                Property Type_property = responseInfo.getProperty(PROPERTY_Type);
                Type = Type_property.isValueValid() ? WpService.Type.valueOf((String) Type_property.getValue()) : null;

                Property Disp_property = responseInfo.getProperty(PROPERTY_Disp);
                Disp = Disp_property.isValueValid() ? (Integer) Disp_property.getValue() : null;

                Property Sp_property = responseInfo.getProperty(PROPERTY_Sp);
                Sp = Sp_property.isValueValid() ? (Double) Sp_property.getValue() : null;

                // Argument order must match the handler's declared parameters exactly: several
                // neighbours share a type, so swapping two Integer arguments would still compile.
                handler.onSucceed(Mode, Speed, Dist, Step, Time, Cal, Max, Initial, Sensitivity, Button_id, Goal, GoalType, GoalValue, StartSpeed, Auto, Lock, State, Power, Type, Disp, Sp);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // A failed request produces no partial values; only the error code and message are
                // forwarded.
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Covers nine of the properties, with enum values already converted. Changes to other
     * notifiable properties are received but dropped by the switch in subscribeNotifications.
     */
    public interface PropertyNotificationListener {
        void onModeChanged(Integer value);
        void onSpeedChanged(Double value);
        void onDistChanged(Integer value);
        void onStepChanged(Integer value);
        void onTimeChanged(Integer value);
        void onCalChanged(Integer value);
        void onPowerChanged(WpService.Power value);
        void onTypeChanged(WpService.Type value);
        void onStateChanged(WpService.State value);
    }

    /**
     * Registers one change listener for every property the service definition marks notifiable.
     * Null arguments are rejected eagerly with IllegalArgumentException, and unlike the getters no
     * connection check is made. Registration success or failure goes to handler; each later change
     * is routed to listener.
     */
    public void subscribeNotifications(final CompletionHandler handler, final PropertyNotificationListener listener) throws MiotException {
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        // The set comes from isNotifiable in the definition, not from the nine listener methods,
        // so it can include properties the switch ignores.
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService());
        for (Property property : getService().getProperties()) {
            if (property.getDefinition().isNotifiable()) {
                propertyInfo.addProperty(property);
            }
        }

        // The SDK callback is wrapped so the caller deals with the public CompletionHandler type
        // rather than the manipulator's nested one.
        MiotManager.getDeviceManipulator().addPropertyChangedListener(propertyInfo, new DeviceManipulator.CompletionHandler() {
            @Override
            public void onSucceed() {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        }, new DeviceManipulator.PropertyChangedListener() {
            @Override
            public void onPropertyChanged(PropertyInfo propertyInfo, String propertyName) {
                // Dispatches on the name of the property that changed; a name matching no case
                // falls out of the switch with no call. A String switch uses equals, so a null
                // name would throw NullPointerException.
                switch (propertyName) {
                    case PROPERTY_Mode:
                        // A change carrying an invalid value is dropped silently, since the
                        // listener has no failure method.
                        if (propertyInfo.getProperty(PROPERTY_Mode).isValueValid()) {
                            Integer value = (Integer) propertyInfo.getValue(PROPERTY_Mode);
                            listener.onModeChanged(value);
                        }
                        break;
                    case PROPERTY_Speed:
                        if (propertyInfo.getProperty(PROPERTY_Speed).isValueValid()) {
                            // Speed is cast to Double here, the same type getSpeed delivers, so
                            // both paths give the caller identical types.
                            Double value = (Double) propertyInfo.getValue(PROPERTY_Speed);
                            listener.onSpeedChanged(value);
                        }
                        break;
                    case PROPERTY_Dist:
                        if (propertyInfo.getProperty(PROPERTY_Dist).isValueValid()) {
                            Integer value = (Integer) propertyInfo.getValue(PROPERTY_Dist);
                            listener.onDistChanged(value);
                        }
                        break;
                    case PROPERTY_Step:
                        if (propertyInfo.getProperty(PROPERTY_Step).isValueValid()) {
                            Integer value = (Integer) propertyInfo.getValue(PROPERTY_Step);
                            listener.onStepChanged(value);
                        }
                        break;
                    case PROPERTY_Time:
                        if (propertyInfo.getProperty(PROPERTY_Time).isValueValid()) {
                            Integer value = (Integer) propertyInfo.getValue(PROPERTY_Time);
                            listener.onTimeChanged(value);
                        }
                        break;
                    case PROPERTY_Cal:
                        if (propertyInfo.getProperty(PROPERTY_Cal).isValueValid()) {
                            // Cal changes reach the listener, but Max, Initial, Lock and the other
                            // properties without a case do not, even when they are notifiable.
                            Integer value = (Integer) propertyInfo.getValue(PROPERTY_Cal);
                            listener.onCalChanged(value);
                        }
                        break;
                    case PROPERTY_Power:
                        if (propertyInfo.getProperty(PROPERTY_Power).isValueValid()) {
                            // Power.valueOf throws IllegalArgumentException inside this callback
                            // for a string outside undefined, on and off, and that change is then
                            // not delivered.
                            WpService.Power value = WpService.Power.valueOf((String) propertyInfo.getValue(PROPERTY_Power));
                            listener.onPowerChanged(value);
                        }
                        break;
                    case PROPERTY_Type:
                        if (propertyInfo.getProperty(PROPERTY_Type).isValueValid()) {
                            WpService.Type value = WpService.Type.valueOf((String) propertyInfo.getValue(PROPERTY_Type));
                            listener.onTypeChanged(value);
                        }
                        break;
                    case PROPERTY_State:
                        if (propertyInfo.getProperty(PROPERTY_State).isValueValid()) {
                            // Same conversion as getState; a device string of "run" yields
                            // State.run.
                            WpService.State value = WpService.State.valueOf((String) propertyInfo.getValue(PROPERTY_State));
                            listener.onStateChanged(value);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Removes the change registration for the same notifiable set subscribeNotifications built. No
     * listener object is passed, so removal is keyed only by the property set, and as with
     * subscribing no connection check is made.
     */
    public void unsubscribeNotifications(final CompletionHandler handler) throws MiotException {
        if (handler == null) {
            throw new IllegalArgumentException("handler is null");
        }

        // Built exactly as in subscribeNotifications so both calls name the same properties.
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService());
        for (Property property : getService().getProperties()) {
            if (property.getDefinition().isNotifiable()) {
                propertyInfo.addProperty(property);
            }
        }

        MiotManager.getDeviceManipulator().removePropertyChangedListener(propertyInfo, new DeviceManipulator.CompletionHandler() {
            @Override
            public void onSucceed() {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Invokes the tutorial action with a single NewStep argument. Three synchronous checks run in
     * order, connection, action lookup and argument acceptance, and any failure throws before
     * invoke, so the handler only hears about requests that were actually sent.
     */
    public void tutorial(Integer newStep, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_tutorial);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        // setArgumentValue reports rejection by returning false; the thrown message does not say
        // which argument was rejected or why.
        if (!actionInfo.setArgumentValue(PROPERTY_NewStep, newStep)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                // The response ActionInfo is discarded, so callers learn only that the action
                // succeeded, not any values it returned.
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends the enum's constant name as the Type argument: Type.fixed goes out as the string
     * "fixed", the same spelling getType parses back. Type must be non-null, since toString is
     * called on it before the argument is set.
     */
    public void set_type(Type Type, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_type);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Type, Type.toString())) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends State by constant name, so State.stop goes out as "stop"; a null State throws
     * NullPointerException at toString before any request is built for sending.
     */
    public void set_state(State State, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_state);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        // The enum becomes a String here because the argument is handled as text, matching the
        // String that getState reads and converts.
        if (!actionInfo.setArgumentValue(PROPERTY_State, State.toString())) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * StartSpeed is a Double, so a whole-number literal must be written as 5.0, not 5: an int does
     * not box to Double.
     */
    public void set_start_speed(Double StartSpeed, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_start_speed);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_StartSpeed, StartSpeed)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes Speed as a Double; speed_up and speed_down change the same property without a value.
     */
    public void set_speed(Double Speed, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_speed);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Speed, Speed)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes Sensitivity as an Integer; the accepted range, if any, is enforced only by
     * setArgumentValue and the device.
     */
    public void set_sensitivity(Integer Sensitivity, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_sensitivity);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Sensitivity, Sensitivity)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends Power by constant name, so Power.on goes out as "on"; the parameter shares its type's
     * name, which is legal because the type name is only used in the declaration here.
     */
    public void set_power(Power Power, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_power);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Power, Power.toString())) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes Mode as an Integer; getMode and onModeChanged deliver the same type back.
     */
    public void set_mode(Integer Mode, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_mode);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Mode, Mode)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes Max as a Double, the same type getMax returns.
     */
    public void set_max(Double Max, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_max);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Max, Max)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes Lock as an Integer, with no range check in this class.
     */
    public void set_lock(Integer Lock, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_lock);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Lock, Lock)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * The only action with two arguments. GoalType is set before GoalValue; if GoalValue is
     * rejected after GoalType was accepted, the exception is thrown, nothing is sent and the
     * partly filled ActionInfo is dropped.
     */
    public void set_goal(Integer GoalType, Integer GoalValue, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_goal);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_GoalType, GoalType)) {
            throw new MiotException("invalid value");
        }

        // Both arguments use the same "invalid value" message, so the exception alone does not
        // tell which of the two was refused.
        if (!actionInfo.setArgumentValue(PROPERTY_GoalValue, GoalValue)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes Disp as an Integer; getDisp reads it back.
     */
    public void set_disp(Integer Disp, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_disp);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Disp, Disp)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * The argument goes out under the name Correct, not Cal, even though getCal and onCalChanged
     * use Cal.
     */
    public void set_cali(Integer Correct, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_cali);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Correct, Correct)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Writes Auto as an Integer; this is independent of set_type with Type.auto.
     */
    public void set_auto(Integer Auto, CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_auto);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        if (!actionInfo.setArgumentValue(PROPERTY_Auto, Auto)) {
            throw new MiotException("invalid value");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Needs no arguments; only the connection check and the action lookup can throw before invoke.
     */
    public void speed_up(CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_speed_up);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Same shape as speed_up with the speed_down action; any change to Speed comes back through
     * getSpeed or onSpeedChanged.
     */
    public void speed_down(CompletionHandler handler) throws MiotException {
        if (!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }

        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_speed_down);
        if (actionInfo == null) {
            throw new MiotException("actionInfo is null");
        }

        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {

            @Override
            public void onSucceed(ActionInfo responseInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Constant names are the exact strings exchanged with the device: valueOf parses them in the
     * getters and listener, and toString produces them in set_state. No code here uses the
     * ordinals, so renaming a constant matters and reordering does not.
     */
    public enum State {

        undefined,

        run,

        stop

    }

    /**
     * Power names undefined, on and off are parsed in getPower and the listener, and sent by
     * set_power through toString.
     */
    public enum Power {

        undefined,

        on,

        off

    }

    /**
     * Type names undefined, fixed and auto are parsed in getType and the listener, and sent by
     * set_type through toString.
     */
    public enum Type {

        undefined,

        fixed,

        auto

    }

}
