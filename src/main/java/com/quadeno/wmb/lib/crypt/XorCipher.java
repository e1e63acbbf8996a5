/*
 * Reversibly scrambles text by XORing each char with a repeating key phrase, then carries the
 * result as Base64. XORDecrypt undoes XOREncrypt with the same key, because applying the same XOR
 * twice restores each char.
 */
package com.quadeno.wmb.lib.crypt;

import javax.xml.bind.DatatypeConverter;

public class XorCipher {
    /**
     * XORs each character of the input with the repeating key phrase.
     */
    private static String XOREncryption(String inputString, String keyPhrase) {
        StringBuilder result = new StringBuilder();
        int inputStringLength = inputString.length();
        int keyPhraseLength = keyPhrase.length();

        for (int i = 0; i < inputStringLength; i++) {

            // The key index wraps around. For example, input of length 5 with key "ab" uses key
            // chars a, b, a, b, a. An empty key with non-empty input throws ArithmeticException.
            int rPos = i % keyPhraseLength;
            int r = inputString.charAt(i) ^ keyPhrase.charAt(rPos);
            result.append((char) r);
        }
        return result.toString();

    }


    public static String XOREncrypt(String inputString, String keyPhrase) {

        String encryption = XOREncryption(inputString, keyPhrase);
        return DatatypeConverter.printBase64Binary(encryption.getBytes());
    }

    public static String XORDecrypt(String inputString, String keyPhrase) {
        String decrypt = new String(DatatypeConverter.parseBase64Binary(inputString));
        // XOR with the same key reverses the scrambling, since (c ^ k) ^ k == c.
        return XOREncryption(decrypt, keyPhrase);
    }

}
