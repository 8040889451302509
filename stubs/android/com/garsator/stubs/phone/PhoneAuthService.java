// Stand-in for the SMS phone-number verification service behind phone sign-in (Firebase
// Authentication's phone provider), which cannot be had here. No SMS can be sent: a random 6-digit
// code is issued per verification, written to the log (android.util.Log, tag "PhoneAuthService") and
// kept, so a test or driver can read it with lastCode(number). A right code gives the id token the
// replacement server checks: base64url(number) + "." + base64url(HMAC-SHA256("stubs-phone-auth", number)),
// both without padding.
package com.garsator.stubs.phone;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class PhoneAuthService {

    private static final String TAG = "PhoneAuthService";
    private static final String TOKEN_KEY = "stubs-phone-auth";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The verifications issued, by verification id. */
    private static final Map<String, Verification> sVerifications = new HashMap<>();
    /** The last code issued for each phone number. */
    private static final Map<String, String> sLastCodes = new HashMap<>();

    private PhoneAuthService() {
    }

    /** Thrown by verify for an unknown verification or a wrong code; the message is for the user. */
    public static class InvalidCodeException extends Exception {
        InvalidCodeException(String message) {
            super(message);
        }
    }

    private static class Verification {
        final String mPhoneNumber;
        final String mCode;

        Verification(String phoneNumber, String code) {
            mPhoneNumber = phoneNumber;
            mCode = code;
        }
    }

    /**
     * "Sends" a new code to the phone number (full number with its country prefix) and returns the id
     * of this verification.
     */
    public static synchronized String sendCode(String phoneNumber) {
        String code = String.format(Locale.US, "%06d", RANDOM.nextInt(1000000));
        String verificationId = UUID.randomUUID().toString();
        sVerifications.put(verificationId, new Verification(phoneNumber, code));
        sLastCodes.put(phoneNumber, code);
        Log.i(TAG, "SMS to " + phoneNumber + ": verification code " + code);
        return verificationId;
    }

    /** The last code sent to the phone number, or null if none was. */
    public static synchronized String lastCode(String phoneNumber) {
        return sLastCodes.get(phoneNumber);
    }

    /** Checks the code of the verification and returns the phone number's id token. */
    public static synchronized String verify(String verificationId, String code) throws InvalidCodeException {
        Verification verification = verificationId == null ? null : sVerifications.get(verificationId);
        if (verification == null) {
            throw new InvalidCodeException("No verification code was sent. Please ask for a new code.");
        }
        if (!verification.mCode.equals(code)) {
            Log.i(TAG, "wrong code " + code + " for " + verification.mPhoneNumber);
            throw new InvalidCodeException("The verification code is invalid.");
        }
        return idToken(verification.mPhoneNumber);
    }

    /** The id token proving the phone number was verified. */
    public static String idToken(String phoneNumber) {
        byte[] number = phoneNumber.getBytes(StandardCharsets.UTF_8);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(TOKEN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return base64Url(number) + "." + base64Url(mac.doFinal(number));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
