/*
 * Drives RedEnvelopeHelper and checks what reaches the game's listener: each action produces
 * exactly one callback carrying JSON, failures arrive on that same callback as an error field, and
 * state reads answer directly. Balances, envelopes and records carry over between tests, so most
 * tests first empty the envelope type they use or compare against a balance read beforehand
 * instead of fixed totals.
 */
package com.welvatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game SDK's state lasts for the process, so the methods run in name order: a1 runs before
 * initialize and a2 makes the first claim; every other test reads values before and after.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RedEnvelopeHelperTest {
    /**
     * Must match the appId given to initialize; any other appId makes a claim fail with Unknown
     * appId.
     */
    private static final String APP_ID = "test-app";

    /** Records each callback's name and the last JSON, as the game's listener would receive them. */
    static class Recorder implements RedEnvelopeListener {
        /**
         * Names in arrival order, so a test can assert both which callback came and that only one
         * did; json keeps only the latest payload.
         */
        final List<String> calls = new ArrayList<>();
        String json;

        /**
         * Package-private so UnityHostExample can override it to print instead of record.
         */
        void on(String name, String json) {
            calls.add(name);
            this.json = json;
        }

        public void initializeListener_onFinished() { on("initializeListener_onFinished", ""); }
        public void redEnvelopeTools_onLogin(String json) { on("redEnvelopeTools_onLogin", json); }
        public void claimRedEnvelope(String json) { on("claimRedEnvelope", json); }
        public void claimMultipleRedEnvelope(String json) { on("claimMultipleRedEnvelope", json); }
        public void openRedEnvelope(String json) { on("openRedEnvelope", json); }
        public void doubleRedEnvelope(String json) { on("doubleRedEnvelope", json); }
        public void applyForWithdrawal(String json) { on("applyForWithdrawal", json); }
        public void getAllWithdrawalRecords(String json) { on("getAllWithdrawalRecords", json); }
    }

    private final Recorder recorder = new Recorder();
    private RedEnvelopeHelper helper;

    @Before
    public void setUp() {
        Application application = RuntimeEnvironment.getApplication();
        // A new helper per test over the same Application; the SDK state behind it is not reset,
        // so values from earlier tests remain.
        helper = new RedEnvelopeHelper(application, application);
    }

    private void initialize() {
        helper.initialize(APP_ID, "secret", recorder);
        // Drops the onFinished callback so the next heard sees only the call under test.
        recorder.calls.clear();
    }

    /** The one callback that the last call made, as JSON. */
    private JSONObject heard(String name) throws Exception {
        // Fails unless exactly one callback of this name arrived since the last clear; error
        // payloads pass too, as they are JSON objects as well.
        assertEquals(List.of(name), recorder.calls);
        recorder.calls.clear();
        return new JSONObject(recorder.json);
    }

    /** Opens what that type holds, then claims amount for it and opens that; returns the balance. */
    private int addToBalance(int typeIndex, int amount) {
        // Opens anything left in this type by earlier tests (or fails harmlessly if nothing is
        // there), so the second open moves exactly amount: with 3 left over, 3 and then amount are
        // added.
        helper.openRedEnvelope(typeIndex);
        helper.claimRedEnvelope(typeIndex, amount, APP_ID);
        helper.openRedEnvelope(typeIndex);
        // Drops the callbacks of all three calls so the caller's next heard starts clean.
        recorder.calls.clear();
        return helper.getAccountBalance();
    }

    @Test
    public void a1_initializeStartsTheSdkAndEarlierResultsAreDiscarded() {
        // Runs before any initialize in the process, so both report false.
        assertFalse(helper.canShowInterstitial());
        assertFalse(helper.isEnabled());
        // No listener is set yet, so this failure can only be seen in the log under the
        // RedEnvelopeHelper tag.
        helper.RedEnvelopeToolsLogin();
        assertTrue(ShadowLog.getLogsForTag("RedEnvelopeHelper").get(0).msg.contains("GameSDK is not initialized"));
        helper.initialize(APP_ID, "secret", recorder);
        // List.of compares the whole list, so onFinished must arrive once and nothing else with
        // it.
        assertEquals(List.of("initializeListener_onFinished"), recorder.calls);
        assertTrue(helper.isEnabled());
    }

    @Test
    public void a2_claimRedEnvelopeIsFirstOnlyOnce() throws Exception {
        initialize();
        // This is the process's first claim, so isFirst is true here and false on every later
        // claim of any type.
        helper.claimRedEnvelope(0, 5, APP_ID);
        // Compared as whole strings, so the helper must keep these key names and this key order.
        assertEquals("{\"hasRe\":true,\"isFirst\":true}", heard("claimRedEnvelope").toString());
        helper.claimRedEnvelope(0, 5, APP_ID);
        assertEquals("{\"hasRe\":true,\"isFirst\":false}", heard("claimRedEnvelope").toString());
        // An amount of 0 claims nothing: hasRe is false and the envelope is unchanged.
        helper.claimRedEnvelope(0, 0, APP_ID);
        assertEquals("{\"hasRe\":false,\"isFirst\":false}", heard("claimRedEnvelope").toString());
    }

    @Test
    public void loginReportsTheState() throws Exception {
        initialize();
        // Leaves an envelope of type 1 unopened so hasUnopened must be true.
        helper.claimRedEnvelope(1, 3, APP_ID);
        recorder.calls.clear();
        helper.RedEnvelopeToolsLogin();
        JSONObject login = heard("redEnvelopeTools_onLogin");
        assertTrue(login.getBoolean("isEnabled"));
        assertTrue(login.getBoolean("hasUnopened"));
        // Compared with the live balance, since earlier tests have already changed it.
        assertEquals(helper.getAccountBalance(), login.getInt("balance"));
        // config arrives as a JSON string inside the login JSON, so it is parsed a second time; 10
        // and 100 are the configured base and withdrawal amounts.
        JSONObject config = new JSONObject(login.getString("config"));
        assertEquals(10, config.getInt("baseAmount"));
        assertEquals(100, config.getInt("withdrawalAmount"));
    }

    @Test
    public void claimMultipleRedEnvelopeAddsBaseAmountTimesMultiple() throws Exception {
        initialize();
        // Empties type 1 of anything left by earlier claims, so the open below shows only this
        // claim.
        helper.openRedEnvelope(1);
        recorder.calls.clear();
        helper.claimMultipleRedEnvelope(1, 3, APP_ID);
        JSONObject claim = heard("claimMultipleRedEnvelope");
        int multiple = claim.getInt("multiple");
        // The multiple is random, so only its range of 2 to 5 is checked and the expected amount
        // is built from it.
        assertTrue(multiple >= 2 && multiple <= 5);
        assertTrue(claim.getBoolean("hasRe"));
        // False because a2 already made the process's first claim.
        assertFalse(claim.getBoolean("isFirst"));
        // remaining is the lottery count less one: 3 becomes 2.
        assertEquals(2, claim.getInt("remaining"));
        helper.openRedEnvelope(1);
        // The envelope holds the base amount times the multiple, for example 10 times 4 gives 40.
        assertEquals(10 * multiple, heard("openRedEnvelope").getInt("amount"));

        // A lottery count of 0 gives the all-false, all-zero answer and claims nothing.
        helper.claimMultipleRedEnvelope(1, 0, APP_ID);
        assertEquals("{\"hasRe\":false,\"multiple\":0,\"isFirst\":false,\"remaining\":0}",
                heard("claimMultipleRedEnvelope").toString());
    }

    @Test
    public void openRedEnvelopeMovesItsAmountToTheBalance() throws Exception {
        initialize();
        // Empties type 2 first so the open below holds only the 7 claimed here.
        int balance = addToBalance(2, 1);
        helper.claimRedEnvelope(2, 7, APP_ID);
        recorder.calls.clear();
        helper.openRedEnvelope(2);
        // With a starting balance of 40 the expected text is {"amount":7,"balance":47}; key order
        // matters because the strings are compared whole.
        assertEquals("{\"amount\":7,\"balance\":" + (balance + 7) + "}", heard("openRedEnvelope").toString());
        assertEquals(balance + 7, helper.getAccountBalance());
    }

    @Test
    public void doubleRedEnvelopeAddsTheOpenedAmountOnce() throws Exception {
        initialize();
        int balance = addToBalance(0, 9);
        // Doubling adds the amount last opened for this type again, here 9.
        helper.doubleRedEnvelope(0);
        assertEquals("{\"amount\":9,\"balance\":" + (balance + 9) + "}", heard("doubleRedEnvelope").toString());
        // An opened amount can be doubled only once, so the second call fails with an error
        // callback.
        helper.doubleRedEnvelope(0);
        // Read directly from json because only the error text is checked here.
        assertEquals("{\"error\":\"No opened Default red envelope to double\"}", recorder.json);
    }

    @Test
    public void applyForWithdrawalTakesTheWithdrawalAmount() throws Exception {
        initialize();
        // Guarantees at least 100 so the withdrawal succeeds whatever earlier tests left.
        int balance = addToBalance(0, 100);
        helper.applyForWithdrawal("player@example.com", "Player", "hash", 1234);
        JSONObject withdrawal = heard("applyForWithdrawal");
        assertFalse(withdrawal.getString("orderId").isEmpty());
        assertEquals("player@example.com", withdrawal.getString("alipay"));
        // The withdrawal takes exactly the configured 100: from 150, 50 remains.
        assertEquals(balance - 100, withdrawal.getInt("balance"));
        assertEquals(balance - 100, helper.getAccountBalance());
    }

    @Test
    public void getAllWithdrawalRecordsListsJsonStringsOldestFirst() throws Exception {
        initialize();
        List<String> orderIds = new ArrayList<>();
        // Records pile up over the whole process, so only the two made here, at the end of the
        // list, are checked.
        for (int i = 0; i < 2; i++) {
            addToBalance(0, 100);
            helper.applyForWithdrawal("player@example.com", "Player", "hash", 1234);
            orderIds.add(heard("applyForWithdrawal").getString("orderId"));
        }
        helper.getAllWithdrawalRecords();
        JSONArray list = heard("getAllWithdrawalRecords").getJSONArray("list");
        // Each list entry is itself a JSON string and is parsed again to reach its fields.
        JSONObject last = new JSONObject(list.getString(list.length() - 1));
        assertEquals(orderIds.get(0), new JSONObject(list.getString(list.length() - 2)).getString("orderId"));
        assertEquals(orderIds.get(1), last.getString("orderId"));
        assertEquals(100, last.getInt("amount"));
        // 0 is the status a new record carries; nothing in these tests changes it.
        assertEquals(0, last.getInt("status"));
        assertTrue(last.getString("describe").contains("player@example.com"));
        assertTrue(last.getLong("timestamp") > 0);
    }

    @Test
    public void stateReadsAnswerAtOnceWithoutTheListener() throws Exception {
        initialize();
        helper.claimRedEnvelope(2, 4, APP_ID);
        recorder.calls.clear();
        // These reads return their values directly; calls staying empty shows none of them goes
        // through the listener.
        int balance = helper.getAccountBalance();
        assertTrue(helper.hasUnopenedRedEnvelope());
        assertTrue(helper.isEnabled());
        assertEquals(List.of(), recorder.calls);
        helper.openRedEnvelope(2);
        // The open adds its amount, the 4 claimed plus anything type 2 already held, to the
        // balance read before it.
        assertEquals(balance + heard("openRedEnvelope").getInt("amount"), helper.getAccountBalance());
    }

    @Test
    public void canShowInterstitialOnceInitialized() {
        initialize();
        // Once initialized, interstitials are reported as available; a1 shows the answer before
        // initialize.
        assertTrue(helper.canShowInterstitial());
    }

    @Test
    public void failuresReachTheSameListenerMethodAsErrorJson() throws Exception {
        initialize();
        helper.claimRedEnvelope(0, 5, "other-app");
        assertEquals("Unknown appId: other-app", heard("claimRedEnvelope").getString("error"));
        // Quotes, a backslash and a newline in the appId must come back intact from the error
        // JSON, so the helper has to escape the message.
        helper.claimRedEnvelope(0, 5, "say \"hi\"\\\n");
        assertEquals("Unknown appId: say \"hi\"\\\n", heard("claimRedEnvelope").getString("error"));
        helper.claimMultipleRedEnvelope(0, 1, "other-app");
        assertEquals("Unknown appId: other-app", heard("claimMultipleRedEnvelope").getString("error"));

        // Empties type 2, so the open below finds nothing and reports the Pass type as empty.
        addToBalance(2, 1);
        helper.openRedEnvelope(2);
        assertEquals("No unopened Pass red envelope", heard("openRedEnvelope").getString("error"));

        // Either account field empty fails before the balance is considered.
        helper.applyForWithdrawal("", "Player", "hash", 1234);
        assertEquals("alipay and alipayUserName are required", heard("applyForWithdrawal").getString("error"));
        helper.applyForWithdrawal("player@example.com", "", "hash", 1234);
        assertEquals("alipay and alipayUserName are required", heard("applyForWithdrawal").getString("error"));
        // Withdraws 100 at a time until the balance is under 100; from 250 that is two
        // withdrawals, leaving 50.
        while (helper.getAccountBalance() >= 100) {
            helper.applyForWithdrawal("player@example.com", "Player", "hash", 1234);
        }
        recorder.calls.clear();
        helper.applyForWithdrawal("player@example.com", "Player", "hash", 1234);
        // The message quotes the balance left, for example Balance 50 is below 100.
        assertEquals("Balance " + helper.getAccountBalance() + " is below 100",
                heard("applyForWithdrawal").getString("error"));
    }

    @Test
    public void typeIndexOutsideTheThreeTypesThrowsBeforeARequest() {
        initialize();
        // -1 and 3 lie just outside indexes 0 to 2 of the three types.
        for (int typeIndex : new int[] {-1, 3}) {
            try {
                helper.claimRedEnvelope(typeIndex, 5, APP_ID);
                fail();
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
            try {
                helper.openRedEnvelope(typeIndex);
                fail();
            } catch (ArrayIndexOutOfBoundsException expected) {
            }
        }
        // Neither call reached the listener; the exception went to the caller instead.
        assertEquals(List.of(), recorder.calls);
    }
}
