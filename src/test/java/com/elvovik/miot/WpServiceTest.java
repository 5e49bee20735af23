/*
 * Runs the same kinds of checks as the Ks tests against WpService. Its 21 properties mix numbers,
 * one string (Goal) and three enums (State, Power and Type), and its actions are set_goal,
 * set_cali and tutorial instead of set_key, set_prog and get_prog. JUnit gives each test its own
 * device, wrapper and Calls log, bound and connected by the setup. Each test then compares the
 * callbacks in the order they ran, and the device's log of received actions, with what it expects.
 * Assertions follow the calls directly, relying on callbacks having run before each call returns.
 */
package com.elvovik.miot;

import static com.elvovik.miot.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miot.api.CompletionHandler;
import com.miot.common.exception.MiotException;
import com.miot.standin.StandInDevice;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class WpServiceTest {
    private final StandInDevice device = new StandInDevice("wp.service");
    private final WpService wp = new WpService(device);
    /**
     * One log is shared by every proxy a test creates, so interleaving between setting handlers
     * and the listener is visible in its order.
     */
    private final Calls calls = new Calls();

    @Before
    public void bindAndConnect() {
        wp.setService(device.getService());
        device.connect();
    }

    private CompletionHandler done() {
        return calls.of(CompletionHandler.class);
    }

    /**
     * Gives each of the 21 properties a distinct value, so mixing up two slots, such as GoalType 5
     * and GoalValue 5000, shows as a mismatch. Lock is a number here, unlike the Ks enum.
     */
    private void reportAll() {
        device.report("Mode", 1);
        device.report("Speed", 3.5);
        device.report("Dist", 1200);
        device.report("Step", 1500);
        device.report("Time", 600);
        device.report("Cal", 80);
        device.report("Max", 12.0);
        device.report("Initial", 2);
        device.report("Sensitivity", 3);
        device.report("Button_id", 4);
        device.report("Goal", "5k");
        device.report("GoalType", 5);
        device.report("GoalValue", 5000);
        device.report("StartSpeed", 1.5);
        device.report("Auto", 6);
        device.report("Lock", 7);
        device.report("State", "run");
        device.report("Power", "on");
        device.report("Type", "auto");
        device.report("Disp", 8);
        device.report("Sp", 2.5);
    }

    /**
     * Getter order follows reportAll, so the 21 entries pair up one to one with it. "run", "on"
     * and "auto" come back as the State, Power and Type constants, and 12.0 stays a Double while 1
     * stays an Integer.
     */
    @Test
    public void eachGetterDeliversTheCurrentValueInItsType() throws MiotException {
        reportAll();
        wp.getMode(calls.of(WpService.GetModeCompletionHandler.class));
        wp.getSpeed(calls.of(WpService.GetSpeedCompletionHandler.class));
        wp.getDist(calls.of(WpService.GetDistCompletionHandler.class));
        wp.getStep(calls.of(WpService.GetStepCompletionHandler.class));
        wp.getTime(calls.of(WpService.GetTimeCompletionHandler.class));
        wp.getCal(calls.of(WpService.GetCalCompletionHandler.class));
        wp.getMax(calls.of(WpService.GetMaxCompletionHandler.class));
        wp.getInitial(calls.of(WpService.GetInitialCompletionHandler.class));
        wp.getSensitivity(calls.of(WpService.GetSensitivityCompletionHandler.class));
        wp.getButton_id(calls.of(WpService.GetButton_idCompletionHandler.class));
        wp.getGoal(calls.of(WpService.GetGoalCompletionHandler.class));
        wp.getGoalType(calls.of(WpService.GetGoalTypeCompletionHandler.class));
        wp.getGoalValue(calls.of(WpService.GetGoalValueCompletionHandler.class));
        wp.getStartSpeed(calls.of(WpService.GetStartSpeedCompletionHandler.class));
        wp.getAuto(calls.of(WpService.GetAutoCompletionHandler.class));
        wp.getLock(calls.of(WpService.GetLockCompletionHandler.class));
        wp.getState(calls.of(WpService.GetStateCompletionHandler.class));
        wp.getPower(calls.of(WpService.GetPowerCompletionHandler.class));
        wp.getType(calls.of(WpService.GetTypeCompletionHandler.class));
        wp.getDisp(calls.of(WpService.GetDispCompletionHandler.class));
        wp.getSp(calls.of(WpService.GetSpCompletionHandler.class));
        assertEquals(Arrays.asList(call("onSucceed", 1), call("onSucceed", 3.5), call("onSucceed", 1200),
                call("onSucceed", 1500), call("onSucceed", 600), call("onSucceed", 80), call("onSucceed", 12.0),
                call("onSucceed", 2), call("onSucceed", 3), call("onSucceed", 4), call("onSucceed", "5k"),
                call("onSucceed", 5), call("onSucceed", 5000), call("onSucceed", 1.5), call("onSucceed", 6),
                call("onSucceed", 7), call("onSucceed", WpService.State.run), call("onSucceed", WpService.Power.on),
                call("onSucceed", WpService.Type.auto), call("onSucceed", 8), call("onSucceed", 2.5)), calls.log);
    }

    /**
     * Clearing Goal makes the eleventh argument null, while every other slot keeps its reportAll
     * value.
     */
    @Test
    public void getPropertiesDeliversEachSlotAndNullWhereNoValue() throws MiotException {
        reportAll();
        device.report("Goal", null);
        wp.getProperties(calls.of(WpService.GetPropertiesCompletionHandler.class));
        assertEquals(Arrays.asList(call("onSucceed", 1, 3.5, 1200, 1500, 600, 80, 12.0, 2, 3, 4, null, 5, 5000, 1.5,
                6, 7, WpService.State.run, WpService.Power.on, WpService.Type.auto, 8, 2.5)), calls.log);
    }

    /**
     * Eleven settings each answer with a bare onSucceed, then one read shows what they wrote.
     * set_lock(0) reads back as 0, not null, so zero counts as a value. Slots no setting touches
     * (Dist, Step, Time, Cal, Initial, Button_id, Goal, GoalType, GoalValue and Sp) stay null.
     */
    @Test
    public void settingsReachTheDeviceAndReadBack() throws MiotException {
        wp.set_mode(2, done());
        wp.set_speed(4.5, done());
        wp.set_max(14.0, done());
        wp.set_sensitivity(3, done());
        wp.set_start_speed(1.0, done());
        wp.set_auto(1, done());
        wp.set_lock(0, done());
        wp.set_state(WpService.State.stop, done());
        wp.set_power(WpService.Power.off, done());
        wp.set_type(WpService.Type.fixed, done());
        wp.set_disp(5, done());
        wp.getProperties(calls.of(WpService.GetPropertiesCompletionHandler.class));
        // nCopies gives a fixed-size list of eleven references to one entry. Copying it into an
        // ArrayList allows the add below.
        List<List<Object>> expected = new ArrayList<>(Collections.nCopies(11, call("onSucceed")));
        expected.add(call("onSucceed", 2, 4.5, null, null, null, null, 14.0, null, 3, null, null, null, null, 1.0, 1, 0,
                WpService.State.stop, WpService.Power.off, WpService.Type.fixed, 5, null));
        assertEquals(expected, calls.log);
    }

    @Test
    public void speedStepsReachTheDevice() throws MiotException {
        // Argument-free actions are logged as the name followed by empty braces.
        wp.speed_up(done());
        wp.speed_down(done());
        assertEquals(Arrays.asList("speed_up {}", "speed_down {}"), device.getReceivedActions());
        assertEquals(Arrays.asList(call("onSucceed"), call("onSucceed")), calls.log);
    }

    /**
     * set_goal is an action, yet its two arguments can be read back afterwards as the GoalType and
     * GoalValue properties, giving 1 and 5000.
     */
    @Test
    public void goalReachesTheDeviceAndReadsBack() throws MiotException {
        wp.set_goal(1, 5000, done());
        wp.getGoalType(calls.of(WpService.GetGoalTypeCompletionHandler.class));
        wp.getGoalValue(calls.of(WpService.GetGoalValueCompletionHandler.class));
        assertEquals(Arrays.asList("set_goal {GoalType=1, GoalValue=5000}"), device.getReceivedActions());
        assertEquals(Arrays.asList(call("onSucceed"), call("onSucceed", 1), call("onSucceed", 5000)), calls.log);
    }

    /**
     * The device logs each argument under its property name: Correct for set_cali and NewStep for
     * tutorial.
     */
    @Test
    public void calibrationAndTutorialReachTheDevice() throws MiotException {
        wp.set_cali(3, done());
        wp.tutorial(2, done());
        assertEquals(Arrays.asList("set_cali {Correct=3}", "tutorial {NewStep=2}"), device.getReceivedActions());
        assertEquals(Arrays.asList(call("onSucceed"), call("onSucceed")), calls.log);
    }

    /**
     * Traced: subscribing logs onSucceed, and Step 250 logs onStepChanged. set_type auto logs
     * onTypeChanged before its own onSucceed. Speed null leaves no entry, unsubscribing logs
     * onSucceed, and Step 300 after that is not seen, for five entries in all.
     */
    @Test
    public void changesReachTheListenerUntilUnsubscribed() throws MiotException {
        wp.subscribeNotifications(done(), calls.of(WpService.PropertyNotificationListener.class));
        device.report("Step", 250);
        wp.set_type(WpService.Type.auto, done());
        device.report("Speed", null);
        wp.unsubscribeNotifications(done());
        device.report("Step", 300);
        assertEquals(Arrays.asList(call("onSucceed"), call("onStepChanged", 250),
                call("onTypeChanged", WpService.Type.auto), call("onSucceed"), call("onSucceed")), calls.log);
    }

    /**
     * The null GoalValue refuses the whole set_goal even though GoalType 1 is valid, so nothing
     * reaches the device or the handler.
     */
    @Test
    public void refusedArgumentThrowsAndNothingIsSent() throws MiotException {
        MiotException refused = assertThrows(MiotException.class, () -> wp.set_goal(1, null, done()));
        assertEquals("invalid value", refused.getMessage());
        assertTrue(device.getReceivedActions().isEmpty());
        assertTrue(calls.log.isEmpty());
    }

    /**
     * Sp was never reported, so its single read fails with 3004, whereas getProperties hands back
     * null for it.
     */
    @Test
    public void singleReadWithoutValueFailsWith3004() throws MiotException {
        wp.getSp(calls.of(WpService.GetSpCompletionHandler.class));
        assertEquals(Arrays.asList(call("onFailed", 3004, "device response valid: null")), calls.log);
    }

    /**
     * No subscription is tried here, and reads and actions throw, so the Calls log stays empty.
     * The method declares no exception because assertThrows catches each one.
     */
    @Test
    public void unconnectedDeviceRefusesReadsAndActions() {
        StandInDevice unconnected = new StandInDevice("wp.service");
        WpService offline = new WpService(unconnected);
        offline.setService(unconnected.getService());
        MiotException refused = assertThrows(MiotException.class,
                () -> offline.getMode(calls.of(WpService.GetModeCompletionHandler.class)));
        assertEquals("device not configurated connection", refused.getMessage());
        refused = assertThrows(MiotException.class, () -> offline.tutorial(1, done()));
        assertEquals("device not configurated connection", refused.getMessage());
        assertTrue(unconnected.getReceivedActions().isEmpty());
        assertTrue(calls.log.isEmpty());
    }

    @Test
    public void nullHandlerOrListenerIsRefused() {
        // Null checks throw IllegalArgumentException, not MiotException, for either argument of
        // subscribe and for unsubscribe.
        assertThrows(IllegalArgumentException.class,
                () -> wp.subscribeNotifications(null, calls.of(WpService.PropertyNotificationListener.class)));
        assertThrows(IllegalArgumentException.class, () -> wp.subscribeNotifications(done(), null));
        assertThrows(IllegalArgumentException.class, () -> wp.unsubscribeNotifications(null));
    }
}
