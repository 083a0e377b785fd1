/*
 * Reverses a Base64-plus-XOR encoding. The input is Base64-decoded, each byte is XORed with the
 * key's bytes repeated in a cycle, and the result is read back as a string in the platform default
 * charset.
 */
package com.ixleria.scorecard.helpers;

import android.util.Base64;

public class XorBase64Codec {

   public static String decodeXor(String encodedString, String nonceKey) {
        byte[] base64Decoded = base64Decode(encodedString);
        byte[] xorEncoded = xorBytes(base64Decoded, nonceKey.getBytes());
        String rval = new String(xorEncoded);
        return rval;
    }

    // perform base 64 decoding
    private static byte[] base64Decode(String encodedString) {
		return Base64.decode(encodedString, Base64.DEFAULT);
    }

    // perform xor encryption/decryption
    private static byte[] xorBytes(byte[] d, byte[] k) {
        byte[] out = new byte[d.length];
        for(int i = 0; i < d.length; i ++) {
            // Byte i uses key byte i % k.length, so with a 4-byte key, data byte 5 uses key byte
            // 1.
            out[i] = (byte)(d[i] ^ k [i%k.length]);
        }
        return out;
    }

}
