/*
 * Encrypts and decrypts text under a password. encrypt draws a fresh random salt and IV, cipher
 * turns password and salt into an AES key and sets up GCM with the IV, and the parts are packed as
 * salt, IV, cipher text. decrypt splits them back at the fixed SALT_LENGTH and IV_LENGTH offsets,
 * so both sides must keep these constants and that order. A wrong password or changed data fails
 * GCM's tag check with a GeneralSecurityException.
 */
package com.crypto.util;

import java.nio.charset.StandardCharsets;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/** AES-GCM with a key derived from the password (PBKDF2); the output is Base64 of salt, IV and cipher text. */
public class Crypt {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private static Cipher cipher(int mode, String password, byte[] salt, byte[] iv) throws GeneralSecurityException {

        // 10000 PBKDF2 iterations and a 256-bit length give a 32-byte AES-256 key; changing either
        // value makes existing ciphertexts undecryptable.
        PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, 10000, 256);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(keySpec).getEncoded();

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The 128 is the GCM tag length in bits: doFinal appends a 16-byte tag when encrypting and
        // verifies it when decrypting.
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));

        return cipher;
    }

    public static String encrypt(String password, String text) throws GeneralSecurityException {

        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(salt);
        random.nextBytes(iv);

        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, password, salt, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));

        // For a 5-byte UTF-8 text the buffer holds 16 + 12 + (5 + 16 tag) = 49 bytes, which Base64
        // turns into 68 characters.
        return Base64.getEncoder().encodeToString(ByteBuffer.allocate(salt.length + iv.length + encrypted.length)
                .put(salt).put(iv).put(encrypted).array());
    }

    public static String decrypt(String password, String encrypted) throws GeneralSecurityException {

        byte[] data;

        try {

            data = Base64.getDecoder().decode(encrypted);
        }
        catch (IllegalArgumentException e) {

            throw new GeneralSecurityException("Not Base64.", e);
        }

        // 28 bytes is the least that holds salt and IV; a body too short for the tag is left to
        // doFinal to reject.
        if (data.length < SALT_LENGTH + IV_LENGTH) {

            throw new GeneralSecurityException("Too short.");
        }

        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        buffer.get(salt).get(iv);
        byte[] body = new byte[buffer.remaining()];
        buffer.get(body);

        return new String(cipher(Cipher.DECRYPT_MODE, password, salt, iv).doFinal(body), StandardCharsets.UTF_8);
    }
}
