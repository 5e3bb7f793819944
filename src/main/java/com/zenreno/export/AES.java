package com.zenreno.export;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Ciphers for the backup files. The key string's bytes are the AES key, so it must be 16, 24 or
 * 32 characters long.
 */
public class AES {

    public static Cipher encFileByKey(String key) throws GeneralSecurityException {
        return getCipher(Cipher.ENCRYPT_MODE, key);
    }

    public static Cipher decFileByKey(String key) throws GeneralSecurityException {
        return getCipher(Cipher.DECRYPT_MODE, key);
    }

    private static Cipher getCipher(int mode, String key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }
}
