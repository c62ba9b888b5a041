/*
 * Bridges a game layer to GameSDK and RedEnvelopeTools: each public call forwards to the tools
 * singleton for the stored context, and each asynchronous result is turned into a JSON string and
 * handed to the matching RedEnvelopeListener method. Successes carry the result fields, a
 * JSONException while building them sends the fixed JSON_ERROR text, and an SDK failure sends an
 * error object built by MakeErrorJson. Until initialize supplies a listener, the no-op Default
 * receives every result and drops it. Integer typeIndex arguments select from the RedEnvelopeTypes
 * table, while the boolean and int queries answer synchronously without JSON.
 */
package com.welvatra;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.milefen.gaming.GameSDK;
import com.milefen.gaming.toolbox.RedEnvelopeConfig;
import com.milefen.gaming.toolbox.RedEnvelopeTools;
import com.milefen.gaming.toolbox.RedEnvelopeType;
import com.milefen.gaming.toolbox.RedEnvelopeWithdrawalRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedEnvelopeHelper {
    /**
     * Points at the most recently constructed helper; each construction overwrites it.
     */
    public static RedEnvelopeHelper Instance = null;
    final String TAG = "RedEnvelopeHelper";
    /**
     * Sent in place of a result when putting a field into the JSON object throws.
     */
    final String JSON_ERROR = "{\"error\":\"JSONException\"}";
    /**
     * Maps typeIndex 0 to Default, 1 to InGaming and 2 to Pass; any other index throws
     * ArrayIndexOutOfBoundsException in the caller before the tools object is reached.
     */
    private static RedEnvelopeType[] RedEnvelopeTypes = {
        RedEnvelopeType.Default,
        RedEnvelopeType.InGaming,
        RedEnvelopeType.Pass,
    };
    private Application application;
    private Context context;
    private RedEnvelopeListener listener;

    /**
     * The description is quoted as a JSON string; a null exception message yields
     * {"error":"null"}.
     */
    private String MakeErrorJson(String description)
    {
        // A message of timeout yields {"error":"timeout"}; quote escapes embedded quotes and
        // backslashes so the result stays valid JSON.
        return String.format("{\"error\":%s}", JSONObject.quote(String.valueOf(description)));
    }

    public RedEnvelopeHelper(Application application, Context context) {
        this.application = application;
        this.context = context;
        // A no-op listener lets callbacks that arrive before initialize complete without a null
        // check.
        this.listener = RedEnvelopeListener.Default;
        Instance = this;
    }

    public void initialize(String appId, String appSecret, final RedEnvelopeListener listener) {
        // Stored before GameSDK.initialize so the completion callback finds it; the callback reads
        // the field at call time, so a later initialize call redirects it.
        this.listener = listener;
        GameSDK.initialize(
            application,
            appId,
            appSecret,
            new GameSDK.InitializeListener() {
                @Override
                public void onFinished() {
                    RedEnvelopeHelper.this.listener.initializeListener_onFinished();
                }
            });
    }

    public void RedEnvelopeToolsLogin() {
        RedEnvelopeTools.getInstance(context).login(
                new RedEnvelopeTools.LoginListener() {
                    @Override
                    public void onSuccess(boolean isEnabled,
                            boolean hasUnopenedRedEnvelope,
                            int accountBalance,
                            RedEnvelopeConfig config)
                    {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("isEnabled", isEnabled);
                            result.put("hasUnopened", hasUnopenedRedEnvelope);
                            result.put("balance", accountBalance);
                            // The config is serialized to text and stored as a string value, so
                            // receivers must parse it a second time, as in "config":"{\"k\":1}".
                            result.put("config", new JSONObject(config.getAll()).toString());
                            listener.redEnvelopeTools_onLogin(result.toString());
                        } catch (JSONException E) {
                            listener.redEnvelopeTools_onLogin(JSON_ERROR);
                            E.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "RedEnvelopeToolsLogin onFailure: " + e.toString());
                        // The message may be null, which MakeErrorJson turns into
                        // {"error":"null"}.
                        listener.redEnvelopeTools_onLogin(MakeErrorJson(e.getMessage()));
                    }
                });
    }

    public void claimRedEnvelope(int typeIndex, int amount, String appId) {
        // The type lookup happens here, synchronously, so a bad typeIndex fails before any
        // listener is called.
        RedEnvelopeTools.getInstance(context).claimRedEnvelope(
                RedEnvelopeTypes[typeIndex],
                amount,
                appId,
                new RedEnvelopeTools.ClaimRedEnvelopeListener() {
                    @Override
                    public void onSuccess(boolean hasRedEnvelope,
                            boolean isFirstRedEnvelope)
                    {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("hasRe", hasRedEnvelope);
                            result.put("isFirst", isFirstRedEnvelope);
                            listener.claimRedEnvelope(result.toString());
                        } catch (JSONException E) {
                            listener.claimRedEnvelope(JSON_ERROR);
                            E.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "claimRedEnvelope onFailure: " + e.toString());
                        listener.claimRedEnvelope(MakeErrorJson(e.getMessage()));
                    }
                });
    }

    public void claimMultipleRedEnvelope(int typeIndex, int lotteryCount, String appId) {
        // Same flow as claimRedEnvelope, with lotteryCount in place of an amount and two extra
        // result fields: the multiple and the remaining lottery count.
        RedEnvelopeTools.getInstance(context).claimMultipleRedEnvelope(
                RedEnvelopeTypes[typeIndex],
                lotteryCount,
                appId,
                new RedEnvelopeTools.ClaimMultipleRedEnvelopeListener() {
                    @Override
                    public void onSuccess(boolean hasRedEnvelope,
                            int multipleRedEnvelopeMultiple,
                            boolean isFirstRedEnvelope,
                            int remainingRedEnvelopeLotteryCount)
                    {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("hasRe", hasRedEnvelope);
                            result.put("multiple", multipleRedEnvelopeMultiple);
                            result.put("isFirst", isFirstRedEnvelope);
                            result.put("remaining", remainingRedEnvelopeLotteryCount);
                            listener.claimMultipleRedEnvelope(result.toString());
                        } catch (JSONException E) {
                            listener.claimMultipleRedEnvelope(JSON_ERROR);
                            E.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "claimMultipleRedEnvelope onFailure: " + e.toString());
                        listener.claimMultipleRedEnvelope(MakeErrorJson(e.getMessage()));
                    }
                });
    }

    /**
     * These three queries pass straight through to the tools singleton and return its current
     * answer without any listener call.
     */
    public boolean hasUnopenedRedEnvelope() {
        return RedEnvelopeTools.getInstance(context).hasUnopenedRedEnvelope();
    }

    public int getAccountBalance() {
        return RedEnvelopeTools.getInstance(context).getAccountBalance();
    }

    public boolean isEnabled() {
        return RedEnvelopeTools.getInstance(context).isEnabled();
    }

    public void openRedEnvelope(int typeIndex) {
        RedEnvelopeTools.getInstance(context).openRedEnvelope(
                RedEnvelopeTypes[typeIndex],
                new RedEnvelopeTools.OpenRedEnvelopeListener() {
                    @Override
                    public void onSuccess(Integer gameCredit,
                            Integer claimCredit)
                    {
                        JSONObject result = new JSONObject();
                        try {
                            // gameCredit is reported as amount and claimCredit as balance; on
                            // Android a null Integer passed to put removes the key, so that field
                            // is left out.
                            result.put("amount", gameCredit);
                            result.put("balance", claimCredit);
                            String message = String.format(
                                    "openRedEnvelope: %s", result.toString());
                            Log.d(TAG, message);
                            listener.openRedEnvelope(result.toString());
                        } catch (JSONException E) {
                            listener.openRedEnvelope(JSON_ERROR);
                            E.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        String message = String.format(
                                "openRedEnvelope Failure: %s", e.toString());
                        Log.d(TAG, message);
                        listener.openRedEnvelope(MakeErrorJson(e.getMessage()));
                    }
                });
    }

    public void doubleRedEnvelope(int typeIndex) {
        RedEnvelopeTools.getInstance(context).doubleRedEnvelope(
                RedEnvelopeTypes[typeIndex],
                new RedEnvelopeTools.DoubleRedEnvelopeListener() {
                    @Override
                    public void onSuccess(Integer gameCredit, Integer withdrawalBalance) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("amount", gameCredit);
                            result.put("balance", withdrawalBalance);
                            listener.doubleRedEnvelope(result.toString());
                        } catch (JSONException E) {
                            listener.doubleRedEnvelope(JSON_ERROR);
                            E.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(Exception e) {
                        String message = String.format(
                                "doubleRedEnvelope Failure: %s", e.toString());
                        Log.d(TAG, message);
                        listener.doubleRedEnvelope(MakeErrorJson(e.getMessage()));
                    }
                });
    }

    /**
     * The account, name, SMS hash and code go to the tools object unchanged; the success reply
     * carries the order id, the account and the remaining balance.
     */
    public void applyForWithdrawal(String alipay, String alipayUserName, String smsHash, int smsCode) {
        RedEnvelopeTools.getInstance(context).applyForWithdrawal(
                alipay,
                alipayUserName,
                smsHash,
                smsCode,
                new RedEnvelopeTools.ApplyForWithdrawalListener() {
                    @Override
                    public void onSuccess(String orderNo, String alipay, Integer remainingBalance) {
                        JSONObject result = new JSONObject();
                        try {
                            result.put("orderId", orderNo);
                            result.put("alipay", alipay);
                            result.put("balance", remainingBalance);
                            listener.applyForWithdrawal(result.toString());
                        } catch (JSONException E) {
                            listener.applyForWithdrawal(JSON_ERROR);
                            E.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        String message = String.format(
                                "applyForWithdrawal Failure: %s", e.toString());
                        Log.d(TAG, message);
                        listener.applyForWithdrawal(MakeErrorJson(e.getMessage()));
                    }
                });
    }

    public void getAllWithdrawalRecords() {
        RedEnvelopeTools.getInstance(context).getAllWithdrawalRecords(
                new RedEnvelopeTools.GetAllWithdrawalRecordsListener() {
                    @Override
                    public void onSuccess(List<RedEnvelopeWithdrawalRecord> allRecords) {
                        JSONArray json_list = new JSONArray();
                        try {
                            // Each record is serialized to text and added as a string element, so
                            // the list holds strings rather than objects, e.g.
                            // {"list":["{\"amount\":5,...}"]}; no records gives {"list":[]}.
                            for (RedEnvelopeWithdrawalRecord item : allRecords) {
                                JSONObject result = new JSONObject();
                                result.put("amount", item.getAmount());
                                result.put("describe", item.getDescribe());
                                result.put("orderId", item.getOrderId());
                                result.put("status", item.getStatus());
                                result.put("statusUpdateTimestamp", item.getStatusUpdateTimestamp());
                                result.put("timestamp", item.getTimestamp());
                                json_list.put(result.toString());
                            }

                            // The array is wrapped by formatting rather than by a JSONObject, so
                            // the list is always under the single key list.
                            String json = String.format("{\"list\":%s}", json_list.toString());
                            listener.getAllWithdrawalRecords(json);
                        } catch (JSONException E) {
                            listener.getAllWithdrawalRecords(JSON_ERROR);
                            E.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        String message = String.format(
                                "getAllWithdrawalRecords Failure: %s", e.toString());
                        Log.d(TAG, message);
                        listener.getAllWithdrawalRecords(MakeErrorJson(e.getMessage()));
                    }
                });
    }

    /**
     * Answered by GameSDK directly, not by the tools singleton.
     */
    public boolean canShowInterstitial() {
        return GameSDK.canShowInterstitial();
    }
}
