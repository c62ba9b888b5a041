/*
 * Stand-in for the game SDK's red-envelope client, which talks to its maker's red-envelope server
 * and pays out through Alipay. Here the envelopes, the balance and the withdrawal records live in
 * memory for the process, nothing is paid out, and each listener is called on the caller's thread
 * before the call returns.
 */
package com.milefen.gaming.toolbox;

import android.content.Context;
import android.text.TextUtils;

import com.milefen.gaming.GameSDK;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RedEnvelopeTools {
    public interface LoginListener {
        void onSuccess(boolean isEnabled, boolean hasUnopenedRedEnvelope, int accountBalance,
                RedEnvelopeConfig config);
        void onFailure(Exception e);
    }

    public interface ClaimRedEnvelopeListener {
        void onSuccess(boolean hasRedEnvelope, boolean isFirstRedEnvelope);
        void onFailure(Exception e);
    }

    public interface ClaimMultipleRedEnvelopeListener {
        void onSuccess(boolean hasRedEnvelope, int multipleRedEnvelopeMultiple,
                boolean isFirstRedEnvelope, int remainingRedEnvelopeLotteryCount);
        void onFailure(Exception e);
    }

    public interface OpenRedEnvelopeListener {
        void onSuccess(Integer gameCredit, Integer claimCredit);
        void onFailure(Exception e);
    }

    public interface DoubleRedEnvelopeListener {
        void onSuccess(Integer gameCredit, Integer withdrawalBalance);
        void onFailure(Exception e);
    }

    public interface ApplyForWithdrawalListener {
        void onSuccess(String orderNo, String alipay, Integer remainingBalance);
        void onFailure(Exception e);
    }

    public interface GetAllWithdrawalRecordsListener {
        void onSuccess(List<RedEnvelopeWithdrawalRecord> allRecords);
        void onFailure(Exception e);
    }

    private static RedEnvelopeTools instance;

    private final RedEnvelopeConfig config = new RedEnvelopeConfig();
    private final Map<RedEnvelopeType, Integer> unopened = new EnumMap<>(RedEnvelopeType.class);
    private final Map<RedEnvelopeType, Integer> doublable = new EnumMap<>(RedEnvelopeType.class);
    private final List<RedEnvelopeWithdrawalRecord> records = new ArrayList<>();
    private final Random random = new Random();
    private boolean claimedAny;
    private int balance;

    public static synchronized RedEnvelopeTools getInstance(Context context) {
        if (instance == null) {
            instance = new RedEnvelopeTools();
        }
        return instance;
    }

    public void login(LoginListener listener) {
        if (!isEnabled()) {
            listener.onFailure(new IllegalStateException("GameSDK is not initialized"));
            return;
        }
        listener.onSuccess(isEnabled(), hasUnopenedRedEnvelope(), balance, config);
    }

    public boolean isEnabled() {
        return GameSDK.getAppId() != null;
    }

    public boolean hasUnopenedRedEnvelope() {
        return !unopened.isEmpty();
    }

    public int getAccountBalance() {
        return balance;
    }

    public void claimRedEnvelope(RedEnvelopeType type, int amount, String appId,
            ClaimRedEnvelopeListener listener) {
        if (!isKnownAppId(appId)) {
            listener.onFailure(new IllegalArgumentException("Unknown appId: " + appId));
        } else if (amount < 1) {
            listener.onSuccess(false, false);
        } else {
            listener.onSuccess(true, claim(type, amount));
        }
    }

    public void claimMultipleRedEnvelope(RedEnvelopeType type, int lotteryCount, String appId,
            ClaimMultipleRedEnvelopeListener listener) {
        if (!isKnownAppId(appId)) {
            listener.onFailure(new IllegalArgumentException("Unknown appId: " + appId));
        } else if (lotteryCount < 1) {
            listener.onSuccess(false, 0, false, 0);
        } else {
            int multiple = 2 + random.nextInt(4);
            boolean isFirst = claim(type, config.getAll().get("baseAmount") * multiple);
            listener.onSuccess(true, multiple, isFirst, lotteryCount - 1);
        }
    }

    public void openRedEnvelope(RedEnvelopeType type, OpenRedEnvelopeListener listener) {
        Integer amount = unopened.remove(type);
        if (amount == null) {
            listener.onFailure(new IllegalStateException("No unopened " + type + " red envelope"));
            return;
        }
        balance += amount;
        doublable.put(type, amount);
        listener.onSuccess(amount, balance);
    }

    public void doubleRedEnvelope(RedEnvelopeType type, DoubleRedEnvelopeListener listener) {
        Integer amount = doublable.remove(type);
        if (amount == null) {
            listener.onFailure(new IllegalStateException("No opened " + type + " red envelope to double"));
            return;
        }
        balance += amount;
        listener.onSuccess(amount, balance);
    }

    /** There is no SMS service here: smsHash and smsCode are not checked. */
    public void applyForWithdrawal(String alipay, String alipayUserName, String smsHash, int smsCode,
            ApplyForWithdrawalListener listener) {
        int withdrawalAmount = config.getAll().get("withdrawalAmount");
        if (TextUtils.isEmpty(alipay) || TextUtils.isEmpty(alipayUserName)) {
            listener.onFailure(new IllegalArgumentException("alipay and alipayUserName are required"));
        } else if (balance < withdrawalAmount) {
            listener.onFailure(new IllegalStateException(
                    "Balance " + balance + " is below " + withdrawalAmount));
        } else {
            balance -= withdrawalAmount;
            long now = System.currentTimeMillis();
            String orderNo = "WD" + (records.size() + 1);
            records.add(new RedEnvelopeWithdrawalRecord(
                    withdrawalAmount, "Alipay " + alipay + " (" + alipayUserName + ")", orderNo, 0, now, now));
            listener.onSuccess(orderNo, alipay, balance);
        }
    }

    public void getAllWithdrawalRecords(GetAllWithdrawalRecordsListener listener) {
        listener.onSuccess(new ArrayList<>(records));
    }

    private boolean isKnownAppId(String appId) {
        return appId != null && appId.equals(GameSDK.getAppId());
    }

    /** Adds the amount to the unopened envelope of that type; true for the first claim of the process. */
    private boolean claim(RedEnvelopeType type, int amount) {
        unopened.merge(type, amount, Integer::sum);
        boolean isFirst = !claimedAny;
        claimedAny = true;
        return isFirst;
    }
}
