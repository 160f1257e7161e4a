/*
 * Computes SHA-256 hex digests and HMAC-SHA256 tags over heartbeat and screenshot fields. The HMAC
 * key is the UTF-8 bytes of a hex SHA-256 over the concatenated bytes of four class files, read
 * from the class path once and then cached. heartbeatMac and screenshotMac both pass their fields
 * to mac, which serializes them in argument order. A verifier gets an equal tag only by passing
 * the same values in the same order and holding the same class bytes.
 */
package ru.gartazo.eyesmod.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Digests and MACs of the evidence; the key is the fingerprint of the client's checking code.
 */
public final class CryptoUtil {

    /**
     * Bytes are concatenated in this order, so reordering or editing any listed class changes the
     * fingerprint and with it every MAC key.
     */
    private static final String[] FINGERPRINTED_CLASSES = {
            "ru/gartazo/eyesmod/client/ClientHeartbeatService.class",
            "ru/gartazo/eyesmod/client/ClientScreenshotService.class",
            "ru/gartazo/eyesmod/client/ClientNetworkHandler.class",
            "ru/gartazo/eyesmod/util/CryptoUtil.class"
    };

    /**
     * Filled lazily by expectedClientFingerprint; the synchronized method guards it.
     */
    private static String fingerprint;

    private CryptoUtil() {
    }

    /**
     * Always 64 lowercase hex characters, since SHA-256 gives 32 bytes.
     */
    public static String sha256Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(data));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized so that concurrent first calls hash the classes only once; the bytes are
     * whatever the class loader serves at run time.
     */
    public static synchronized String expectedClientFingerprint() {
        if (fingerprint == null) {
            ByteArrayOutputStream classBytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            try {
                for (String name : FINGERPRINTED_CLASSES) {
                    try (InputStream in = CryptoUtil.class.getClassLoader().getResourceAsStream(name)) {
                        // Copies until read reports end of stream (-1); with a non-empty buffer
                        // read never returns 0.
                        for (int read = in.read(chunk); read > 0; read = in.read(chunk)) {
                            classBytes.write(chunk, 0, read);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            fingerprint = sha256Hex(classBytes.toByteArray());
        }
        return fingerprint;
    }

    public static byte[] heartbeatMac(int sequence, long nonce, long serverTick, long clientTick,
                                      long wallTime, long nanoTime, String fingerprint) {
        return mac(sequence, nonce, serverTick, clientTick, wallTime, nanoTime, fingerprint);
    }

    public static byte[] screenshotMac(int requestId, long nonce, int width, int height, String sha256Hex) {
        return mac(requestId, nonce, width, height, sha256Hex);
    }

    /** HMAC-SHA256 over the fields in order, as DataOutputStream writes ints, longs and strings. */
    private static byte[] mac(Object... fields) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            for (Object field : fields) {
                // Each Integer takes 4 bytes, each Long 8, and anything else is cast to String and
                // written as a 2-byte length plus modified UTF-8. For example, screenshotMac(7, n,
                // 320, 180, a 64-char hex string) hashes 4 + 8 + 4 + 4 + 2 + 64 = 86 bytes.
                if (field instanceof Integer) {
                    out.writeInt((Integer) field);
                } else if (field instanceof Long) {
                    out.writeLong((Long) field);
                } else {
                    out.writeUTF((String) field);
                }
            }
            Mac mac = Mac.getInstance("HmacSHA256");
            // The key is the 64-byte hex text of the fingerprint, not the 32 raw digest bytes.
            mac.init(new SecretKeySpec(expectedClientFingerprint().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(bytes.toByteArray());
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops sign extension, so byte 0xA5 (negative in Java) gives
            // 'a' then '5'.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
