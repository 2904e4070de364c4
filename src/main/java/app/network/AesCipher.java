package app.network;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts script text for the "[已加密脚本]" format. The output is Base64, so it never holds the
 * "--DC" markers, and a wrong key fails instead of giving garbage.
 */
public final class AesCipher {
    public static final AesCipher instance = new AesCipher();
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static AesCipher getInstance() {
        return instance;
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public String encryptText(String plain, String key) {
        return encryptWithKey(plain, toBytes(key));
    }

    public String decryptText(String cipherText, String key) {
        return decryptWithKey(cipherText, toBytes(key));
    }

    public String encryptWithKey(String plain, byte[] key) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
            byte[] encrypted = cipher.doFinal(toBytes(plain));
            byte[] out = ByteBuffer.allocate(iv.length + encrypted.length).put(iv).put(encrypted).array();
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Throws when the key is wrong or the text is not a cipher text of this class. */
    public String decryptWithKey(String cipherText, byte[] key) {
        byte[] data = Base64.decode(cipherText.trim(), Base64.NO_WRAP);
        if (data.length <= IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key),
                    new GCMParameterSpec(TAG_BITS, data, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("decryption failed", e);
        }
    }

    // AES-128-GCM key: the first 16 bytes of SHA-256 over the key bytes.
    private static SecretKeySpec secretKey(byte[] key) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }
}
