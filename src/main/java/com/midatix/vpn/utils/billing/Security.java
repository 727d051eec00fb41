/*
 * Checks Play purchase data against a signature. It decodes the base64 X.509 RSA public key,
 * verifies the SHA1withRSA signature over the UTF-8 bytes of the purchase JSON, and returns false
 * rather than throwing on empty input, bad base64, an unusable key or a mismatch.
 */
package com.midatix.vpn.utils.billing;

import android.text.TextUtils;
import android.util.Base64;

import com.midatix.vpn.utils.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks purchase data against the app's base64 RSA public key.
 */
class Security {
    private static final String TAG = "IabSecurity";

    static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // Empty data or an empty signature never verifies.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e(TAG, "Purchase data or signature is empty.");
            return false;
        }
        try {
            // The key is decoded again on each call; nothing is cached between calls.
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature not verified: " + e);
            return false;
        }
    }
}
