/*
 * Round-trips a text through Crypt and checks that decrypting with any other password throws
 * GeneralSecurityException instead of returning text.
 */
package com.crypto.util;

import static org.junit.Assert.assertEquals;

import java.security.GeneralSecurityException;

import org.junit.Test;

public class CryptTest {

    @Test
    public void decryptGivesBackTheTextOnlyWithTheSamePassword() throws Exception {
        String encrypted = Crypt.encrypt("ui", "8efb1424-8794-4755-990b-f405d0737581");
        assertEquals("8efb1424-8794-4755-990b-f405d0737581", Crypt.decrypt("ui", encrypted));
        try {
            Crypt.decrypt("other", encrypted);
            throw new AssertionError("decrypted with another password");
        } catch (GeneralSecurityException expected) {
        }
    }
}
