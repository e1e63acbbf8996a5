/*
 * Pins the XOR cipher's Base64 output for one input and key, then decrypts it back.
 */
package com.quadeno.wmb.lib.crypt;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XorCipherTest {
    @Test
    public void encryptsToBase64OfXorAndDecryptsBack() {
        // 'h'^'k'=0x03, 'e'^'e'=0x00, 'l'^'y'=0x15, 'l'^'k'=0x07, 'o'^'e'=0x0A
        String encrypted = XorCipher.XOREncrypt("hello", "key");
        // Five bytes give eight Base64 characters, the last one padding.
        assertEquals("AwAVBwo=", encrypted);
        assertEquals("hello", XorCipher.XORDecrypt(encrypted, "key"));
    }
}
