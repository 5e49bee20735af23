/*
 * Checks KsService end to end against a StandInDevice. Each test reports values or sends requests
 * through the wrapper, then compares two records: the callbacks the app side received, logged by
 * Calls proxies as a method name plus its arguments, and the device's log of received actions.
 * JUnit makes a fresh instance per test, so each test gets its own device, wrapper and log, bound
 * and connected by the setup, and no test sees another's values. Assertions come right after the
 * calls, relying on callbacks having run before each call returns.
 */
package com.elvovik.miot;

import static com.elvovik.miot.Calls.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.miot.api.CompletionHandler;
import com.miot.common.exception.MiotException;
import com.miot.standin.StandInDevice;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;

public class KsServiceTest {
    private final StandInDevice device = new StandInDevice("ks.service");
    private final KsService ks = new KsService(device);
    /**
     * All proxies in a test write to this one log, so entry order across handlers and listeners is
     * the order the callbacks ran.
     */
    private final Calls calls = new Calls();

    @Before
    public void bindAndConnect() {
        // Binding comes before connecting. unconnectedDeviceRefusesReadsActionsAndSubscriptions
        // shows what is refused when connect is left out.
        ks.setService(device.getService());
        device.connect();
    }

    /**
     * Each call makes a new proxy on the shared log, so a setting's success appears as a bare
     * onSucceed entry with no arguments.
     */
    private CompletionHandler done() {
        return calls.of(CompletionHandler.class);
    }

    /**
     * Gives all eleven Ks properties a value. Lock, State, Power and Mode are sent as strings that
     * the getters turn into enum constants; for example "pause" becomes State.pause.
     */
    private void reportAll() {
        device.report("Speed", 3.5);
        device.report("Dist", 1200);
        device.report("Step", 1500);
        device.report("Time", 600);
        device.report("Cal", 80);
        device.report("Spm", 110.0);
        device.report("Max", 12.0);
        device.report("Lock", "off");
        device.report("State", "pause");
        device.report("Power", "on");
        device.report("Mode", "WALK");
    }

    /**
     * Getters run in reportAll's order, so the eleven log entries pair up one to one with it.
     * assertEquals compares boxed values by type too, so 3.5 must come back as Double and 1200 as
     * Integer.
     */
    @Test
    public void eachGetterDeliversTheCurrentValueInItsType() throws MiotException {
        reportAll();
        ks.getSpeed(calls.of(KsService.GetSpeedCompletionHandler.class));
        ks.getDist(calls.of(KsService.GetDistCompletionHandler.class));
        ks.getStep(calls.of(KsService.GetStepCompletionHandler.class));
        ks.getTime(calls.of(KsService.GetTimeCompletionHandler.class));
        ks.getCal(calls.of(KsService.GetCalCompletionHandler.class));
        ks.getSpm(calls.of(KsService.GetSpmCompletionHandler.class));
        ks.getMax(calls.of(KsService.GetMaxCompletionHandler.class));
        ks.getLock(calls.of(KsService.GetLockCompletionHandler.class));
        ks.getState(calls.of(KsService.GetStateCompletionHandler.class));
        ks.getPower(calls.of(KsService.GetPowerCompletionHandler.class));
        ks.getMode(calls.of(KsService.GetModeCompletionHandler.class));
        assertEquals(Arrays.asList(call("onSucceed", 3.5), call("onSucceed", 1200), call("onSucceed", 1500),
                call("onSucceed", 600), call("onSucceed", 80), call("onSucceed", 110.0), call("onSucceed", 12.0),
                call("onSucceed", KsService.Lock.off), call("onSucceed", KsService.State.pause),
                call("onSucceed", KsService.Power.on), call("onSucceed", KsService.Mode.WALK)), calls.log);
    }

    /**
     * Reporting null after reportAll clears Max, so the seventh argument is null while the read
     * still succeeds.
     */
    @Test
    public void getPropertiesDeliversEachSlotAndNullWhereNoValue() throws MiotException {
        reportAll();
        device.report("Max", null);
        ks.getProperties(calls.of(KsService.GetPropertiesCompletionHandler.class));
        assertEquals(Arrays.asList(call("onSucceed", 3.5, 1200, 1500, 600, 80, 110.0, null, KsService.Lock.off,
                KsService.State.pause, KsService.Power.on, KsService.Mode.WALK)), calls.log);
    }

    /**
     * Nothing was reported, so the read holds only what the five settings wrote: Speed 4.5, Max
     * 14.0, Lock on, State stop and Power off. Dist, Step, Time, Cal, Spm and Mode stay null. Five
     * bare onSucceed entries come first, one per setting, in call order.
     */
    @Test
    public void settingsReachTheDeviceAndReadBack() throws MiotException {
        ks.set_speed(4.5, done());
        ks.set_max(14.0, done());
        ks.set_lock(KsService.Lock.on, done());
        ks.set_power(KsService.Power.off, done());
        ks.set_state(KsService.State.stop, done());
        ks.getProperties(calls.of(KsService.GetPropertiesCompletionHandler.class));
        assertEquals(Arrays.asList(call("onSucceed"), call("onSucceed"), call("onSucceed"), call("onSucceed"),
                call("onSucceed"), call("onSucceed", 4.5, null, null, null, null, null, 14.0, KsService.Lock.on,
                        KsService.State.stop, KsService.Power.off, null)), calls.log);
    }

    /**
     * Actions without arguments appear in the device's log as the name followed by empty braces.
     */
    @Test
    public void speedStepsReachTheDevice() throws MiotException {
        ks.speed_up(done());
        ks.speed_down(done());
        assertEquals(Arrays.asList("speed_up {}", "speed_down {}"), device.getReceivedActions());
        assertEquals(Arrays.asList(call("onSucceed"), call("onSucceed")), calls.log);
    }

    @Test
    public void keysReachTheDevice() throws MiotException {
        // The device logs the arguments as Key1, Key2, Key3 in the order set_key takes them.
        ks.set_key(1, 2, 3, done());
        assertEquals(Arrays.asList("set_key {Key1=1, Key2=2, Key3=3}"), device.getReceivedActions());
        assertEquals(Arrays.asList(call("onSucceed")), calls.log);
    }

    /**
     * get_prog answers through its out-argument: the program given to set_prog under Id 7 comes
     * back as "hills" in onSucceed.
     */
    @Test
    public void programSetIsDeliveredByGetProg() throws MiotException {
        ks.set_prog(7, "hills", done());
        ks.get_prog(7, calls.of(KsService.Get_progCompletionHandler.class));
        assertEquals(Arrays.asList("set_prog {Id=7, Prog=hills}", "get_prog {Id=7}"), device.getReceivedActions());
        assertEquals(Arrays.asList(call("onSucceed"), call("onSucceed", "hills")), calls.log);
    }

    /**
     * get_prop is an action, not a property read. The test only sees it reach the device and
     * succeed, with no value delivered.
     */
    @Test
    public void reportRequestReachesTheDevice() throws MiotException {
        ks.get_prop(done());
        assertEquals(Arrays.asList("get_prop {}"), device.getReceivedActions());
        assertEquals(Arrays.asList(call("onSucceed")), calls.log);
    }

    /**
     * Traced: subscribing logs onSucceed, and Dist 250 logs onDistChanged. set_state run logs
     * onStateChanged before its own onSucceed. Max and Lock have no listener method and leave no
     * entry, and neither does Speed null. Unsubscribing logs onSucceed, and Step 300 after that
     * leaves nothing, for five entries in all.
     */
    @Test
    public void changesReachTheListenerUntilUnsubscribed() throws MiotException {
        ks.subscribeNotifications(done(), calls.of(KsService.PropertyNotificationListener.class));
        device.report("Dist", 250);
        ks.set_state(KsService.State.run, done());
        device.report("Max", 9.0);
        device.report("Lock", "off");
        device.report("Speed", null);
        ks.unsubscribeNotifications(done());
        device.report("Step", 300);
        assertEquals(Arrays.asList(call("onSucceed"), call("onDistChanged", 250),
                call("onStateChanged", KsService.State.run), call("onSucceed"), call("onSucceed")), calls.log);
    }

    /**
     * A refused value surfaces as an exception, not as onFailed. Neither the device's action log
     * nor any handler sees the call, and one null in the middle of set_key refuses the whole call.
     */
    @Test
    public void refusedArgumentThrowsAndNothingIsSent() throws MiotException {
        MiotException refused = assertThrows(MiotException.class, () -> ks.set_speed(null, done()));
        assertEquals("invalid value", refused.getMessage());
        refused = assertThrows(MiotException.class, () -> ks.set_key(1, null, 3, done()));
        assertEquals("invalid value", refused.getMessage());
        assertTrue(device.getReceivedActions().isEmpty());
        assertTrue(calls.log.isEmpty());
    }

    /**
     * With no value reported, a single getter fails with 3004 instead of delivering null, unlike
     * getProperties.
     */
    @Test
    public void singleReadWithoutValueFailsWith3004() throws MiotException {
        ks.getCal(calls.of(KsService.GetCalCompletionHandler.class));
        assertEquals(Arrays.asList(call("onFailed", 3004, "device response valid: null")), calls.log);
    }

    /**
     * Without connect, reads and actions throw with the message checked here. Subscribing does not
     * throw; it reports onFailed with the device's ERROR_NOT_CONNECTED code.
     */
    @Test
    public void unconnectedDeviceRefusesReadsActionsAndSubscriptions() throws MiotException {
        StandInDevice unconnected = new StandInDevice("ks.service");
        KsService offline = new KsService(unconnected);
        offline.setService(unconnected.getService());
        MiotException refused = assertThrows(MiotException.class,
                () -> offline.getSpeed(calls.of(KsService.GetSpeedCompletionHandler.class)));
        assertEquals("device not configurated connection", refused.getMessage());
        refused = assertThrows(MiotException.class, () -> offline.speed_up(done()));
        assertEquals("device not configurated connection", refused.getMessage());
        assertTrue(unconnected.getReceivedActions().isEmpty());
        offline.subscribeNotifications(done(), calls.of(KsService.PropertyNotificationListener.class));
        assertEquals(Arrays.asList(call("onFailed", StandInDevice.ERROR_NOT_CONNECTED, "device not connected")), calls.log);
    }

    /**
     * A null handler or listener throws IllegalArgumentException, not MiotException, so a caller
     * catching only MiotException will not catch it.
     */
    @Test
    public void nullHandlerOrListenerIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> ks.subscribeNotifications(null, calls.of(KsService.PropertyNotificationListener.class)));
        assertThrows(IllegalArgumentException.class, () -> ks.subscribeNotifications(done(), null));
        assertThrows(IllegalArgumentException.class, () -> ks.unsubscribeNotifications(null));
    }
}
