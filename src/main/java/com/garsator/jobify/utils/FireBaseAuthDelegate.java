package com.garsator.jobify.utils;

/**
 * Callbacks of FireBaseAuth, made on the thread that called it.
 */
public interface FireBaseAuthDelegate {

    /**
     * The verified phone number and the id token proving it, which the server checks.
     */
    void onCompletion(String phone, String token);

    /**
     * A code was sent by SMS to the phone number; verificationId names this verification.
     */
    void onCodeSent(String verificationId, String phone);
}
