/*
 * Receives each RedEnvelopeHelper result as a JSON string, one method per operation, plus a
 * no-argument callback when initialization finishes; Default ignores them all.
 */
package com.welvatra;

public interface RedEnvelopeListener {
    /** Initialization finished */
    void initializeListener_onFinished();

    /** RedEnvelopeTools Login */
    void redEnvelopeTools_onLogin(String json);

    /** Claim Red Envelope */
    void claimRedEnvelope(String json);

    /** Claim Multiple Red Envelope */
    void claimMultipleRedEnvelope(String json);

    /** Open Red Envelope */
    void openRedEnvelope(String json);

    /** Double Red Envelope */
    void doubleRedEnvelope(String json);

    /** Apply for Withdrawal */
    void applyForWithdrawal(String json);

    /** Get All Withdrawal Records */
    void getAllWithdrawalRecords(String json);

    /**
     * As an interface field this is implicitly public, static and final; RedEnvelopeHelper
     * installs it until initialize supplies a real listener, so early results are discarded.
     */
    static RedEnvelopeListener Default = new RedEnvelopeListener() {
        @Override
        public void initializeListener_onFinished() {}
        @Override
        public void redEnvelopeTools_onLogin(String json) {}
        @Override
        public void claimRedEnvelope(String json) {}
        @Override
        public void claimMultipleRedEnvelope(String json) {}
        @Override
        public void openRedEnvelope(String json) {}
        @Override
        public void doubleRedEnvelope(String json) {}
        @Override
        public void applyForWithdrawal(String json) {}
        @Override
        public void getAllWithdrawalRecords(String json) {}
    };
}
