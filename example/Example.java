/*
 * Runs the same steps for two devices in turn: make a StandInDevice for a service name and connect
 * it, wrap it in KsService or WpService, and bind the wrapper to that device's service. Then
 * subscribe a listener that prints each change, send one setting, have the device push a value on
 * its own, and finally read every property in one call and print it. The devices and wrappers
 * share only the PRINT handler. Printed lines are the only result.
 */
import com.elvovik.miot.KsService;
import com.elvovik.miot.WpService;
import com.miot.api.CompletionHandler;
import com.miot.common.exception.MiotException;
import com.miot.standin.StandInDevice;

/**
 * Does an app's part against the stand-in device (not a real treadmill): binds each wrapper to
 * its device's service, follows changes, sends one setting, lets the device report a value by
 * itself and reads all properties back.
 */
public class Example {
    /**
     * One handler answers every setting and subscription below. It keeps no state, so one instance
     * can serve any number of requests, but its output does not say which request it answers.
     */
    private static final CompletionHandler PRINT = new CompletionHandler() {
        @Override
        public void onSucceed() {
            System.out.println("done");
        }

        @Override
        public void onFailed(int errorCode, String errorMessage) {
            System.out.println("failed " + errorCode + ": " + errorMessage);
        }
    };

    /**
     * MiotException can escape from the wrapper calls. KsServiceTest expects a refused argument or
     * an unconnected device to throw rather than reach PRINT, and here that would end main.
     */
    public static void main(String[] args) throws MiotException {
        StandInDevice ksDevice = new StandInDevice("ks.service");
        // Connect before any request. Per the tests, reads and actions on an unconnected device
        // throw, and a subscription reports onFailed.
        ksDevice.connect();
        KsService ks = new KsService(ksDevice);
        // Binds the wrapper to the service of the same device it was built with, as the tests do
        // in their setup.
        ks.setService(ksDevice.getService());
        // The listener has no method for Max or Lock, so changes to those two print nothing here
        // and show only in the getProperties read below.
        ks.subscribeNotifications(PRINT, new KsService.PropertyNotificationListener() {
            @Override
            public void onSpeedChanged(Double Speed) {
                System.out.println("Ks Speed changed: " + Speed);
            }

            @Override
            public void onDistChanged(Integer Dist) {
                System.out.println("Ks Dist changed: " + Dist);
            }

            @Override
            public void onStepChanged(Integer Step) {
                System.out.println("Ks Step changed: " + Step);
            }

            @Override
            public void onTimeChanged(Integer Time) {
                System.out.println("Ks Time changed: " + Time);
            }

            @Override
            public void onCalChanged(Integer Cal) {
                System.out.println("Ks Cal changed: " + Cal);
            }

            @Override
            public void onSpmChanged(Double Spm) {
                System.out.println("Ks Spm changed: " + Spm);
            }

            @Override
            public void onStateChanged(KsService.State State) {
                System.out.println("Ks State changed: " + State);
            }

            @Override
            public void onPowerChanged(KsService.Power Power) {
                System.out.println("Ks Power changed: " + Power);
            }

            @Override
            public void onModeChanged(KsService.Mode Mode) {
                System.out.println("Ks Mode changed: " + Mode);
            }
        });
        // Sends 6.5 as the new Speed. A null here would throw MiotException with "invalid value"
        // before anything is sent, as KsServiceTest checks.
        ks.set_speed(6.5, PRINT);
        // The device pushes Dist 420 without any request from the app, so the subscribed listener
        // prints it as a change.
        ksDevice.report(KsService.PROPERTY_Dist, 420);
        // One request reads all eleven Ks properties in the handler's parameter order. The tests
        // show unset properties arriving as null, so expect Speed=6.5, Dist=420 and null for the
        // other nine.
        ks.getProperties(new KsService.GetPropertiesCompletionHandler() {
            @Override
            public void onSucceed(Double Speed, Integer Dist, Integer Step, Integer Time, Integer Cal, Double Spm, Double Max,
                                  KsService.Lock Lock, KsService.State State, KsService.Power Power, KsService.Mode Mode) {
                System.out.println("Ks Speed=" + Speed + " Dist=" + Dist + " Step=" + Step + " Time=" + Time + " Cal=" + Cal
                        + " Spm=" + Spm + " Max=" + Max + " Lock=" + Lock + " State=" + State + " Power=" + Power + " Mode=" + Mode);
            }

            // Missing values arrive as nulls in onSucceed rather than here. Only a single getter
            // fails with 3004 when its property has no value.
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                System.out.println("Ks read failed " + errorCode + ": " + errorMessage);
            }
        });

        // Repeats the steps above with a separate device and wrapper. Nothing but PRINT is shared
        // with the Ks half.
        StandInDevice wpDevice = new StandInDevice("wp.service");
        wpDevice.connect();
        WpService wp = new WpService(wpDevice);
        wp.setService(wpDevice.getService());
        // Unlike Ks, Mode is a plain Integer here and Type is an enum. Properties such as Goal,
        // Lock or Sp have no listener method at all.
        wp.subscribeNotifications(PRINT, new WpService.PropertyNotificationListener() {
            @Override
            public void onModeChanged(Integer value) {
                System.out.println("Wp Mode changed: " + value);
            }

            @Override
            public void onSpeedChanged(Double value) {
                System.out.println("Wp Speed changed: " + value);
            }

            @Override
            public void onDistChanged(Integer value) {
                System.out.println("Wp Dist changed: " + value);
            }

            @Override
            public void onStepChanged(Integer value) {
                System.out.println("Wp Step changed: " + value);
            }

            @Override
            public void onTimeChanged(Integer value) {
                System.out.println("Wp Time changed: " + value);
            }

            @Override
            public void onCalChanged(Integer value) {
                System.out.println("Wp Cal changed: " + value);
            }

            @Override
            public void onPowerChanged(WpService.Power value) {
                System.out.println("Wp Power changed: " + value);
            }

            @Override
            public void onTypeChanged(WpService.Type value) {
                System.out.println("Wp Type changed: " + value);
            }

            @Override
            public void onStateChanged(WpService.State value) {
                System.out.println("Wp State changed: " + value);
            }
        });
        // Mode takes a number; WpServiceTest reads set_mode(2) back as 2.
        wp.set_mode(2, PRINT);
        // Pushed by the device itself, so onStepChanged prints 880.
        wpDevice.report(WpService.PROPERTY_Step, 880);
        // Wp has 21 properties, delivered in this parameter order. Anything never set or reported
        // arrives as null, so only Mode=2 and Step=880 should carry values here.
        wp.getProperties(new WpService.GetPropertiesCompletionHandler() {
            @Override
            public void onSucceed(Integer Mode, Double Speed, Integer Dist, Integer Step, Integer Time, Integer Cal, Double Max,
                                  Integer Initial, Integer Sensitivity, Integer Button_id, String Goal, Integer GoalType,
                                  Integer GoalValue, Double StartSpeed, Integer Auto, Integer Lock, WpService.State State,
                                  WpService.Power Power, WpService.Type Type, Integer Disp, Double Sp) {
                System.out.println("Wp Mode=" + Mode + " Speed=" + Speed + " Dist=" + Dist + " Step=" + Step + " Time=" + Time
                        + " Cal=" + Cal + " Max=" + Max + " Initial=" + Initial + " Sensitivity=" + Sensitivity
                        + " Button_id=" + Button_id + " Goal=" + Goal + " GoalType=" + GoalType + " GoalValue=" + GoalValue
                        + " StartSpeed=" + StartSpeed + " Auto=" + Auto + " Lock=" + Lock + " State=" + State
                        + " Power=" + Power + " Type=" + Type + " Disp=" + Disp + " Sp=" + Sp);
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                System.out.println("Wp read failed " + errorCode + ": " + errorMessage);
            }
        });
    }
}
