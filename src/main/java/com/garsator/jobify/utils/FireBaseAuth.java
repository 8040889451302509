package com.garsator.jobify.utils;

import android.app.Activity;
import android.widget.Toast;

import com.garsator.stubs.phone.PhoneAuthService;

/**
 * Phone number sign-in: sends a code by SMS to a number, then checks the code the user typed. A right
 * code ends in FireBaseAuthDelegate.onCompletion with the number and its id token; a wrong one is
 * shown to the user on the host and the user may try again.
 */
public class FireBaseAuth {

    private Activity mHost;
    private FireBaseAuthDelegate mDelegate;
    private String mVerificationId;
    private String mPhoneNumber;

    public FireBaseAuth(Activity host, FireBaseAuthDelegate delegate) {
        mHost = host;
        mDelegate = delegate;
    }

    /**
     * The number is the full number with its country prefix, for example "+9613123456". A new call
     * replaces the verification in progress.
     */
    public void startPhoneNumberVerification(String phoneNumber) {
        mPhoneNumber = phoneNumber;
        mVerificationId = PhoneAuthService.sendCode(phoneNumber);
        mDelegate.onCodeSent(mVerificationId, phoneNumber);
    }

    public void verifyPhoneNumberWithCode(String code) {
        String token;
        try {
            token = PhoneAuthService.verify(mVerificationId, code);
        } catch (PhoneAuthService.InvalidCodeException e) {
            Toast.makeText(mHost, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        mDelegate.onCompletion(mPhoneNumber, token);
    }
}
