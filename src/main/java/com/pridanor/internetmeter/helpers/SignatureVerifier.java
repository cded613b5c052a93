package com.pridanor.internetmeter.helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * Tells whether the installed app is signed with the maker's certificate.
 */
public class SignatureVerifier {

    /**
     * SHA-256 fingerprint of the maker's signing certificate. A placeholder: no certificate here
     * matches it.
     */
    private static final String MAKER_CERTIFICATE_SHA256 = "XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX:XX";

    public boolean verified;

    public SignatureVerifier(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            for (Signature signature : signatures) {
                if (MAKER_CERTIFICATE_SHA256.equals(fingerprint(signature)))
                    verified = true;
            }
        } catch (Exception e) {
            // No package info or no signatures: an unsigned copy stays not verified.
        }
    }

    private static String fingerprint(Signature signature) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
            if (hex.length() > 0)
                hex.append(':');
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
