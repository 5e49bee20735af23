/*
 * Exposes one device service as typed asynchronous calls over the com.miot API. Each getter builds
 * a PropertyInfo and passes it to the shared DeviceManipulator from MiotManager for a read. It
 * then converts the raw value to Integer, Double or one of the nested enums before calling the
 * caller's handler. Each action method builds an ActionInfo, fills its arguments and invokes it.
 * Every getter and action first requires mDevice to report an established connection, so failures
 * arrive either as a thrown MiotException or later through onFailed. subscribeNotifications
 * registers a change listener for all notifiable properties, and unsubscribeNotifications removes
 * it for the same set.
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

/**
 * Holds only the device reference. The service description that properties and actions are looked
 * up in comes from the inherited getService(), which every method calls afresh.
 */
public class KsService extends AbstractService {
    private static final String TAG = "KsService";

    /**
     * Device whose isConnectionEstablished() gates every getter and action. It is set once by the
     * constructor and not reassigned here, so a null device makes those calls throw
     * NullPointerException before any request is built.
     */
    private AbstractDevice mDevice = null;

    /**
     * Takes the device without a null check, so a bad argument surfaces only on first use.
     */
    public KsService(AbstractDevice device) {
        mDevice = device;
    }

    /**
     * Keys
     */
    public static final String PROPERTY_Speed = "Speed";
    /**
     * Property names as the service defines them. The getters, getProperties and the notification
     * switch spell the same names as string literals instead of using these constants, so renaming
     * a constant here does not change what is read.
     */
    public static final String PROPERTY_Dist = "Dist";
    public static final String PROPERTY_Step = "Step";
    public static final String PROPERTY_Time = "Time";
    public static final String PROPERTY_Cal = "Cal";
    public static final String PROPERTY_Spm = "Spm";
    public static final String PROPERTY_Max = "Max";
    public static final String PROPERTY_Lock = "Lock";
    public static final String PROPERTY_State = "State";
    public static final String PROPERTY_Power = "Power";
    public static final String PROPERTY_Mode = "Mode";
    /**
     * These are argument names rather than readable properties: set_key fills Key1 to Key3, and
     * get_prog and set_prog use Id and Prog, again through literals.
     */
    public static final String PROPERTY_Key1 = "Key1";
    public static final String PROPERTY_Key2 = "Key2";
    public static final String PROPERTY_Key3 = "Key3";
    public static final String PROPERTY_Id = "Id";
    public static final String PROPERTY_Prog = "Prog";
    public static final String PROPERTY_Key = "Key";
    /**
     * Action names passed to ActionInfoFactory.create; unlike the property names, these constants
     * are what the action methods actually use. Each must match an action the service defines, and
     * if create yields null the method throws MiotException before anything is sent.
     */
    public static final String ACTION_get_prog = "get_prog";
    public static final String ACTION_get_prop = "get_prop";
    public static final String ACTION_set_key = "set_key";
    public static final String ACTION_set_lock = "set_lock";
    public static final String ACTION_set_max = "set_max";
    public static final String ACTION_set_power = "set_power";
    public static final String ACTION_set_prog = "set_prog";
    public static final String ACTION_set_speed = "set_speed";
    public static final String ACTION_set_state = "set_state";
    public static final String ACTION_speed_down = "speed_down";
    public static final String ACTION_speed_up = "speed_up";
    /**
     * Property values
     */
    public enum Lock {
        /**
         * Values travel as constant names, not ordinals. Getters map the device string through
         * valueOf, which matches exactly and case-sensitively, so "on" gives Lock.on while "ON"
         * throws IllegalArgumentException inside the read callback. Setters send toString(), that
         * is, the name. Reordering constants is therefore harmless on the wire, while renaming one
         * is not.
         */
        undefined,
        off,
        on
    }
    /**
     * Uses the same name-based mapping as Lock: a device reporting "pause" yields State.pause, and
     * undefined results only if the device literally sends "undefined".
     */
    public enum State {
        undefined,
        run,
        pause,
        stop
    }
    /**
     * Lists on before off, the reverse of Lock. Since only names cross the wire, the differing
     * order has no effect on values read or sent.
     */
    public enum Power {
        undefined,
        on,
        off
    }
    /**
     * Constants other than undefined are upper case, so the device must send, for example, "WALK"
     * for Mode.WALK; "walk" would make valueOf throw.
     */
    public enum Mode {
        undefined,
        NORMAL,
        WALK,
        HIIT,
        BURN
    }
    /**
     * Get Cal completion handler
     */
    public interface GetCalCompletionHandler {
        /**
         * Called only after the read returned a value that the Property marked valid, with that
         * value cast to Integer.
         */
        void onSucceed(Integer Cal);

        /**
         * Carries either the SDK's own error code and message, passed through unchanged, or the
         * code 3004 when the read succeeded but the value was not valid.
         */
        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Reads one property through readProperty and returns nothing. The outcome arrives only
     * through handler, except for the connection check, which throws here.
     */
    public void getCal(final GetCalCompletionHandler handler) throws MiotException {
        // Fails fast with a thrown MiotException rather than a handler callback, so callers must
        // catch it as well as implement onFailed.
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        // Builds a request naming just this one property of the service.
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Cal");
        // readProperty is the asynchronous boundary; nothing after it in this method depends on
        // the result.
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                // Looks the property up in the returned info to test its validity before reading
                // the value.
                Property property = readPropertyInfo.getProperty("Cal");
                if(property.isValueValid()) {
                    // The raw value is cast, not converted. If it is anything other than an
                    // Integer, ClassCastException is thrown inside this callback instead of
                    // reaching handler.onSucceed.
                    handler.onSucceed((Integer)readPropertyInfo.getValue("Cal"));
                } else {
                    // 3004 is a literal shared by every single-property getter, letting callers
                    // tell an invalid value apart from a forwarded SDK failure. The raw value is
                    // appended by string concatenation, so a null shows as "null".
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // Transport and device errors are forwarded unchanged.
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Dist completion handler
     */
    public interface GetDistCompletionHandler {
        void onSucceed(Integer Dist);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Follows the same flow as getCal for the Dist property, delivering an Integer or code 3004
     * when invalid.
     */
    public void getDist(final GetDistCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Dist");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Dist");
                if(property.isValueValid()) {
                    handler.onSucceed((Integer)readPropertyInfo.getValue("Dist"));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Lock completion handler
     */
    public interface GetLockCompletionHandler {
        void onSucceed(Lock Lock);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Follows the same flow as getCal, but the valid raw value must be a String naming a Lock
     * constant.
     */
    public void getLock(final GetLockCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Lock");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Lock");
                if(property.isValueValid()) {
                    // Three conversions can fail here. The cast fails if the value is not a
                    // String, valueOf throws NullPointerException on a null string, and it throws
                    // IllegalArgumentException on a name that is not a constant. For example,
                    // "off" yields Lock.off.
                    handler.onSucceed(Lock.valueOf((String)readPropertyInfo.getValue("Lock")));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Max completion handler
     */
    public interface GetMaxCompletionHandler {
        void onSucceed(Double Max);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Max arrives as a Double. It is read here and written by set_max, but
     * PropertyNotificationListener has no change callback for it.
     */
    public void getMax(final GetMaxCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Max");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Max");
                if(property.isValueValid()) {
                    handler.onSucceed((Double)readPropertyInfo.getValue("Max"));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Mode completion handler
     */
    public interface GetModeCompletionHandler {
        void onSucceed(Mode Mode);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Same pattern as getLock, mapping onto the Mode enum.
     */
    public void getMode(final GetModeCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Mode");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Mode");
                if(property.isValueValid()) {
                    // Device strings must be upper case apart from undefined; for example, "HIIT"
                    // becomes Mode.HIIT.
                    handler.onSucceed(Mode.valueOf((String)readPropertyInfo.getValue("Mode")));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Power completion handler
     */
    public interface GetPowerCompletionHandler {
        void onSucceed(Power Power);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Same pattern as getLock for Power; the device string "on" becomes Power.on.
     */
    public void getPower(final GetPowerCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Power");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Power");
                if(property.isValueValid()) {
                    handler.onSucceed(Power.valueOf((String)readPropertyInfo.getValue("Power")));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Receives all eleven readable properties in one call, in the order they are added to the
     * request. Any of them is null when the device marked that value invalid.
     */
    public interface GetPropertiesCompletionHandler {
        void onSucceed(Double Speed, Integer Dist, Integer Step, Integer Time, Integer Cal, Double Spm, Double Max, Lock Lock, State State, Power Power, Mode Mode);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Batches the same eleven properties into a single readProperty call. Unlike the single
     * getters, an invalid value does not fail the call but becomes null for that one argument, so
     * callers must null-check every parameter.
     */
    public void getProperties(final GetPropertiesCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        // Starts from a request with no properties and adds them one by one. Each literal must
        // match a property name the service defines, since the lookup result goes straight to
        // addProperty.
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService());
        propertyInfo.addProperty(getService().getProperty("Speed"));
        propertyInfo.addProperty(getService().getProperty("Dist"));
        propertyInfo.addProperty(getService().getProperty("Step"));
        propertyInfo.addProperty(getService().getProperty("Time"));
        propertyInfo.addProperty(getService().getProperty("Cal"));
        propertyInfo.addProperty(getService().getProperty("Spm"));
        propertyInfo.addProperty(getService().getProperty("Max"));
        propertyInfo.addProperty(getService().getProperty("Lock"));
        propertyInfo.addProperty(getService().getProperty("State"));
        propertyInfo.addProperty(getService().getProperty("Power"));
        propertyInfo.addProperty(getService().getProperty("Mode"));
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                // Each block repeats one pattern: fetch the Property, keep its value if valid,
                // otherwise use null. For example, if Speed is invalid and Dist is 1200, the
                // handler gets Speed=null and Dist=1200.
                Double Speed;
                Property property = readPropertyInfo.getProperty("Speed");
                if(property.isValueValid()) {
                    // Here the value comes from the Property object itself rather than from
                    // readPropertyInfo.getValue as in the single getters. A wrong runtime type
                    // still throws ClassCastException.
                    Speed = (Double)property.getValue();
                } else {
                    Speed = null;
                }
                Integer Dist;
                property = readPropertyInfo.getProperty("Dist");
                if(property.isValueValid()) {
                    Dist = (Integer)property.getValue();
                } else {
                    Dist = null;
                }
                Integer Step;
                property = readPropertyInfo.getProperty("Step");
                if(property.isValueValid()) {
                    Step = (Integer)property.getValue();
                } else {
                    Step = null;
                }
                Integer Time;
                property = readPropertyInfo.getProperty("Time");
                if(property.isValueValid()) {
                    Time = (Integer)property.getValue();
                } else {
                    Time = null;
                }
                Integer Cal;
                property = readPropertyInfo.getProperty("Cal");
                if(property.isValueValid()) {
                    Cal = (Integer)property.getValue();
                } else {
                    Cal = null;
                }
                Double Spm;
                property = readPropertyInfo.getProperty("Spm");
                if(property.isValueValid()) {
                    Spm = (Double)property.getValue();
                } else {
                    Spm = null;
                }
                Double Max;
                property = readPropertyInfo.getProperty("Max");
                if(property.isValueValid()) {
                    Max = (Double)property.getValue();
                } else {
                    Max = null;
                }
                // The local variable named Lock obscures the enum type Lock in expressions. The
                // type must therefore be qualified as KsService.Lock for valueOf to resolve to the
                // enum, and the same holds for State, Power and Mode below.
                Lock Lock;
                property = readPropertyInfo.getProperty("Lock");
                if(property.isValueValid()) {
                    // An invalid Lock still yields null, but a valid string that is not a constant
                    // name throws IllegalArgumentException, so onSucceed is not reached.
                    Lock = KsService.Lock.valueOf((String)property.getValue());
                } else {
                    Lock = null;
                }
                State State;
                property = readPropertyInfo.getProperty("State");
                if(property.isValueValid()) {
                    State = KsService.State.valueOf((String)property.getValue());
                } else {
                    State = null;
                }
                Power Power;
                property = readPropertyInfo.getProperty("Power");
                if(property.isValueValid()) {
                    Power = KsService.Power.valueOf((String)property.getValue());
                } else {
                    Power = null;
                }
                Mode Mode;
                property = readPropertyInfo.getProperty("Mode");
                if(property.isValueValid()) {
                    Mode = KsService.Mode.valueOf((String)property.getValue());
                } else {
                    Mode = null;
                }
                // Called once, after all eleven values are resolved; nothing is delivered
                // piecemeal.
                handler.onSucceed(Speed, Dist, Step, Time, Cal, Spm, Max, Lock, State, Power, Mode);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // A failed batch read fails as a whole, with no partial values.
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Speed completion handler
     */
    public interface GetSpeedCompletionHandler {
        void onSucceed(Double Speed);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Same flow as getCal for Speed, but cast to Double instead of Integer.
     */
    public void getSpeed(final GetSpeedCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Speed");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Speed");
                if(property.isValueValid()) {
                    handler.onSucceed((Double)readPropertyInfo.getValue("Speed"));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Spm completion handler
     */
    public interface GetSpmCompletionHandler {
        void onSucceed(Double Spm);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Same flow as getSpeed for Spm, also delivered as a Double.
     */
    public void getSpm(final GetSpmCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Spm");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Spm");
                if(property.isValueValid()) {
                    handler.onSucceed((Double)readPropertyInfo.getValue("Spm"));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get State completion handler
     */
    public interface GetStateCompletionHandler {
        void onSucceed(State State);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Same pattern as getLock for State.
     */
    public void getState(final GetStateCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "State");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("State");
                if(property.isValueValid()) {
                    // For example, a device value of "stop" becomes State.stop, while "Stop" would
                    // throw.
                    handler.onSucceed(State.valueOf((String)readPropertyInfo.getValue("State")));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Step completion handler
     */
    public interface GetStepCompletionHandler {
        void onSucceed(Integer Step);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Same flow as getCal for Step, delivered as an Integer.
     */
    public void getStep(final GetStepCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Step");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Step");
                if(property.isValueValid()) {
                    handler.onSucceed((Integer)readPropertyInfo.getValue("Step"));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * Get Time completion handler
     */
    public interface GetTimeCompletionHandler {
        void onSucceed(Integer Time);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * Same flow as getCal for Time, delivered as an Integer.
     */
    public void getTime(final GetTimeCompletionHandler handler) throws MiotException {
        if(!mDevice.isConnectionEstablished()) {
            throw new MiotException("device not configurated connection");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService(), "Time");
        MiotManager.getDeviceManipulator().readProperty(propertyInfo, new DeviceManipulator.ReadPropertyCompletionHandler() {
            @Override
            public void onSucceed(PropertyInfo readPropertyInfo) {
                Property property = readPropertyInfo.getProperty("Time");
                if(property.isValueValid()) {
                    handler.onSucceed((Integer)readPropertyInfo.getValue("Time"));
                } else {
                    handler.onFailed(3004, "device response valid: "+ property.getValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * get_prog completion handler
     */
    public interface Get_progCompletionHandler {
        /**
         * Prog is null when the completed action carried no Prog output argument.
         */
        void onSucceed(String Prog);

        void onFailed(int errorCode, String errorMessage);
    }

    /**
     * This is an action call, not a property read. Id is sent to the device and Prog is read back
     * from the completed ActionInfo, so it goes through invoke rather than readProperty.
     */
    public void get_prog(Integer Id, final Get_progCompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        // A null result from create stops the call with MiotException before anything is sent.
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_get_prog);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        // setArgumentValue signals rejection by returning false, and the call then throws rather
        // than invoking without the argument. Whether a null Id is accepted is decided by
        // setArgumentValue.
        if(!actionInfo.setArgumentValue("Id", Id)) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                String Prog;
                // Reads the output argument from the ActionInfo handed to this callback, which
                // shadows the outer actionInfo. A missing value becomes null instead of failing,
                // and a non-String value throws ClassCastException.
                Object val = actionInfo.getArgumentValue("Prog");
                if(val != null) {
                    Prog = (String)val;
                } else {
                    Prog = null;
                }
                handler.onSucceed(Prog);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Invokes the get_prop action with no arguments and reports only success or failure. Nothing
     * it returns is read here, so callers wanting values use getProperties or the getters.
     */
    public void get_prop( final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_get_prop);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sets Key1, Key2 and Key3 in that order. The first rejected value throws, leaving the later
     * ones unset and nothing invoked.
     */
    public void set_key(Integer Key1, Integer Key2, Integer Key3, final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_key);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        if(!actionInfo.setArgumentValue("Key1", Key1)) {
            throw new MiotException("invalid value");
        }
        if(!actionInfo.setArgumentValue("Key2", Key2)) {
            throw new MiotException("invalid value");
        }
        if(!actionInfo.setArgumentValue("Key3", Key3)) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends the enum's name, so Lock.on goes out as "on" and Lock.undefined as "undefined". Lock
     * must be non-null because toString() is called on it before any check.
     */
    public void set_lock(Lock Lock, final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_lock);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        if(!actionInfo.setArgumentValue("Lock", Lock.toString())) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * No range check happens in this method. A false return from setArgumentValue is the only
     * local rejection, and anything else is reported by the device through handler.
     */
    public void set_max(Double Max, final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_max);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        if(!actionInfo.setArgumentValue("Max", Max)) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Uses the same name-based encoding as set_lock, so Power.off is sent as "off". A null Power
     * throws NullPointerException at toString().
     */
    public void set_power(Power Power, final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_power);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        if(!actionInfo.setArgumentValue("Power", Power.toString())) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends Id and then Prog in one action; if Id is rejected, Prog is never set. get_prog reads
     * Prog back for a given Id.
     */
    public void set_prog(Integer Id, String Prog, final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_prog);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        if(!actionInfo.setArgumentValue("Id", Id)) {
            throw new MiotException("invalid value");
        }
        if(!actionInfo.setArgumentValue("Prog", Prog)) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sets an absolute Speed value as a Double, whereas speed_up and speed_down take no argument.
     */
    public void set_speed(Double Speed, final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_speed);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        if(!actionInfo.setArgumentValue("Speed", Speed)) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends State by name, so State.pause goes out as "pause". A null State throws
     * NullPointerException before the action is built into a request.
     */
    public void set_state(State State, final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_set_state);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        if(!actionInfo.setArgumentValue("State", State.toString())) {
            throw new MiotException("invalid value");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * An argument-free action. The only local failure points are the connection check and a null
     * ActionInfo; everything else is reported through handler.
     */
    public void speed_down(final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_speed_down);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }

    /**
     * Mirrors speed_down using ACTION_speed_up. The size of the change is not set anywhere in this
     * class.
     */
    public void speed_up(final CompletionHandler handler) throws MiotException {
        if(!(mDevice.isConnectionEstablished())) {
            throw new MiotException("device not configurated connection");
        }
        ActionInfo actionInfo = ActionInfoFactory.create(getService(), ACTION_speed_up);
        if(actionInfo == null) {
            throw  new MiotException("actionInfo is null");
        }
        MiotManager.getDeviceManipulator().invoke(actionInfo, new DeviceManipulator.InvokeCompletionHandler() {
            @Override
            public void onSucceed(ActionInfo actionInfo) {
                handler.onSucceed();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                handler.onFailed(errorCode, errorMessage);
            }
        });
    }
    /**
     * PropertyNotificationListener
     */
    public interface PropertyNotificationListener {
        /**
         * Has callbacks for nine properties; Max and Lock have none. Notifications under those
         * names, if the service marks them notifiable, pass through the switch in
         * subscribeNotifications without effect.
         */
        void onSpeedChanged(Double Speed);

        void onDistChanged(Integer Dist);

        void onStepChanged(Integer Step);

        void onTimeChanged(Integer Time);

        void onCalChanged(Integer Cal);

        void onSpmChanged(Double Spm);

        /**
         * Enum callbacks receive the converted constant, never the raw string.
         */
        void onStateChanged(State State);

        void onPowerChanged(Power Power);

        void onModeChanged(Mode Mode);
    }

    /**
     * Registers for change notifications of every property the service definition marks
     * notifiable, chosen at call time rather than from a fixed list. handler reports whether
     * registration succeeded, and listener receives each later change. Only the two arguments are
     * checked up front, not the connection of mDevice.
     */
    public void subscribeNotifications(final CompletionHandler handler,
                                       final PropertyNotificationListener listener) throws MiotException {
        // Null arguments throw IllegalArgumentException, which is unchecked, unlike the
        // MiotException the other checks throw. A catch for MiotException alone will not see it.
        if(handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        if(listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService());
        // Collects the notifiable subset. unsubscribeNotifications builds its subset by the same
        // loop, so both name the same properties while the definitions stay unchanged.
        for (Property property : getService().getProperties()) {
            if (property.getDefinition().isNotifiable())
                propertyInfo.addProperty(property);
        }
        // Takes two separate callbacks: the first reports the outcome of registering, and the
        // second fires for each change afterwards.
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
                // Dispatches on the changed property's name. Names without a case, such as Max or
                // Lock, are ignored because there is no default branch, and invalid values are
                // dropped without any callback.
                switch (propertyName) {
                    // Each case reads from the PropertyInfo passed with the notification, which
                    // shadows the outer propertyInfo used for registration.
                    case "Speed": {
                        Property property = propertyInfo.getProperty("Speed");
                        if (property.isValueValid()) {
                            Double Speed = (Double) propertyInfo.getValue("Speed");
                            listener.onSpeedChanged(Speed);
                        }
                        break;
                    }
                    case "Dist": {
                        Property property = propertyInfo.getProperty("Dist");
                        if (property.isValueValid()) {
                            Integer Dist = (Integer) propertyInfo.getValue("Dist");
                            listener.onDistChanged(Dist);
                        }
                        break;
                    }
                    case "Step": {
                        Property property = propertyInfo.getProperty("Step");
                        if (property.isValueValid()) {
                            Integer Step = (Integer) propertyInfo.getValue("Step");
                            listener.onStepChanged(Step);
                        }
                        break;
                    }
                    case "Time": {
                        Property property = propertyInfo.getProperty("Time");
                        if (property.isValueValid()) {
                            Integer Time = (Integer) propertyInfo.getValue("Time");
                            listener.onTimeChanged(Time);
                        }
                        break;
                    }
                    case "Cal": {
                        Property property = propertyInfo.getProperty("Cal");
                        if (property.isValueValid()) {
                            Integer Cal = (Integer) propertyInfo.getValue("Cal");
                            listener.onCalChanged(Cal);
                        }
                        break;
                    }
                    case "Spm": {
                        Property property = propertyInfo.getProperty("Spm");
                        if (property.isValueValid()) {
                            Double Spm = (Double) propertyInfo.getValue("Spm");
                            listener.onSpmChanged(Spm);
                        }
                        break;
                    }
                    case "State": {
                        Property property = propertyInfo.getProperty("State");
                        if (property.isValueValid()) {
                            // Qualified as KsService.State because the local variable State
                            // obscures the type name within its own initializer. An unknown string
                            // throws IllegalArgumentException inside this callback; for example,
                            // "run" yields State.run.
                            State State = KsService.State.valueOf((String) propertyInfo.getValue("State"));
                            listener.onStateChanged(State);
                        }
                        break;
                    }
                    case "Power": {
                        Property property = propertyInfo.getProperty("Power");
                        if (property.isValueValid()) {
                            Power Power = KsService.Power.valueOf((String) propertyInfo.getValue("Power"));
                            listener.onPowerChanged(Power);
                        }
                        break;
                    }
                    case "Mode": {
                        Property property = propertyInfo.getProperty("Mode");
                        if (property.isValueValid()) {
                            // Mode names other than undefined are upper case, so a change to
                            // "BURN" reaches onModeChanged as Mode.BURN.
                            Mode Mode = KsService.Mode.valueOf((String) propertyInfo.getValue("Mode"));
                            listener.onModeChanged(Mode);
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Removes change notifications for the notifiable properties. The call names only the
     * properties, not the listener given to subscribeNotifications, and like subscribe it skips
     * the connection check.
     */
    public void unsubscribeNotifications(final CompletionHandler handler) throws MiotException {
        if(handler == null) {
            throw new IllegalArgumentException("handler is null");
        }
        PropertyInfo propertyInfo = PropertyInfoFactory.create(getService());
        for (Property property : getService().getProperties()) {
            if (property.getDefinition().isNotifiable())
                propertyInfo.addProperty(property);
        }
        // The outcome of the removal is forwarded unchanged to handler.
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
}
