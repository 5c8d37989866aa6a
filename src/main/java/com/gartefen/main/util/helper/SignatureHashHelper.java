/*
 * Computes hashes of the app's own signing certificates and logs them, in Base64 for the Facebook
 * print and hex for the VK print. Both getters read the package signatures through PackageManager
 * and hash each certificate with SHA-1 ("SHA"). They return one string per signature, or null if
 * any step throws.
 */
package com.gartefen.main.util.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;

import xyz.truenight.utils.log.Dumper;
import xyz.truenight.utils.log.Tracer;

public class SignatureHashHelper {

    /**
     * Logs the Base64 form and then the hex form; each getter queries PackageManager on its own.
     */
    public static void printKeyHashForSocialNetworks(Context context) {
        printFacebookKeyHash(context);
        printVkKeyHash(context);
    }

    public static void printFacebookKeyHash(Context context) {
        String[] keyHash = getSignatureFingerprintShaBase64(context);
        Tracer.print("keyHash = " + Dumper.dump((Object) keyHash));
    }

    public static void printVkKeyHash(Context context) {
        String[] keyHash = getSignatureFingerprintSha(context);
        Tracer.print("keyHash = " + Dumper.dump((Object) keyHash));
    }

    public static String[] getSignatureFingerprintShaBase64(Context context) {
        try {
            PackageInfo info;
            // GET_SIGNATURES makes info.signatures hold the certificates; the result array keeps
            // their order.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            assert info.signatures != null;
            String[] keyHashString = new String[info.signatures.length];
            int index = 0;
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT wraps lines and ends with a line terminator, so a 20-byte digest
                // gives 28 characters plus a newline.
                keyHashString[index++] = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
            return keyHashString;
        } catch (Exception ignored) {
            return null;
        }
    }

    public static String[] getSignatureFingerprintSha(Context context) {
        try {
            PackageInfo info;
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            assert info.signatures != null;
            String[] signatures = new String[info.signatures.length];
            int index = 0;
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Uses toHex rather than Base64, so each entry is 40 uppercase hex characters with
                // no separators.
                signatures[index++] = toHex(md.digest());
            }
            return signatures;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Treats the bytes as a positive number and pads to two digits per byte, so leading zero bytes
     * survive: {0x0A, 0xFF} gives "%04X", which prints "0AFF".
     */
    private static String toHex(byte[] bytes) {
        BigInteger bi = new BigInteger(1, bytes);
        return String.format("%0" + (bytes.length << 1) + "X", bi);
    }
}
