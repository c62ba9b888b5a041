/* Stand-in for the game SDK's withdrawal record. status 0 is applied; nothing here pays it. */
package com.milefen.gaming.toolbox;

public class RedEnvelopeWithdrawalRecord {
    private final int amount;
    private final String describe;
    private final String orderId;
    private final int status;
    private final long statusUpdateTimestamp;
    private final long timestamp;

    RedEnvelopeWithdrawalRecord(int amount, String describe, String orderId, int status,
            long statusUpdateTimestamp, long timestamp) {
        this.amount = amount;
        this.describe = describe;
        this.orderId = orderId;
        this.status = status;
        this.statusUpdateTimestamp = statusUpdateTimestamp;
        this.timestamp = timestamp;
    }

    public int getAmount() {
        return amount;
    }

    public String getDescribe() {
        return describe;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getStatus() {
        return status;
    }

    public long getStatusUpdateTimestamp() {
        return statusUpdateTimestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
