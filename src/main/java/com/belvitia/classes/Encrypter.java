/*
 * Turns text into deterministic AES bytes and hex so that signatures and threat names can be
 * compared as strings; decrypt turns hex back into plaintext bytes. init must run before encrypt.
 * encrypt and bytesToHex are instance methods, while decrypt and getMD5Checksum are static.
 */
package com.belvitia.classes;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signature encoding: AES with the fixed key below, so equal input gives equal output.
 * A signature is bytesToHex(encrypt(MD5 of the file, upper case)).substring(0, 64); a threat name
 * is stored as bytesToHex(encrypt(name)).
 */
public class Encrypter {

    private static final SecretKeySpec key = new SecretKeySpec("b3lv1t1aS1gnK3y!".getBytes(), "AES");
    /**
     * ECB mode uses no IV, which is what makes equal input give equal output.
     */
    private static final String transformation = "AES/ECB/PKCS5Padding";

    private Cipher cipher;

    /**
     * Must run before encrypt; on failure cipher is left null.
     */
    public void init() {
        try {
            cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } catch (Exception e) {
            cipher = null;
        }
    }

    public byte[] encrypt(String text) {
        try {
            // Any failure, including a missing init, returns an empty array.
            return cipher.doFinal(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static byte[] decrypt(String hex) throws Exception {
        // Two hex digits per byte; for example, "0aff" becomes bytes 0x0a and 0xff, and an odd
        // trailing digit is ignored.
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher decipher = Cipher.getInstance(transformation);
        decipher.init(Cipher.DECRYPT_MODE, key);
        return decipher.doFinal(data);
    }

    public String bytesToHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            // %02x pads to two digits, so byte 0x0a gives "0a" and -1 gives "ff"; the output is
            // twice as long as the input.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    //MD5 of the file's content in hex
    public static String getMD5Checksum(String path) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(path);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at end of stream, and the > 0 test also stops on a zero-length read.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // The 16-byte MD5 digest becomes 32 lowercase hex digits.
        return new Encrypter().bytesToHex(digest.digest());
    }
}
