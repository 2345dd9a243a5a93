/*
 * Symmetric encryption helpers over javax.crypto: Triple DES (DESede) in ECB or CBC mode with
 * PKCS7 padding, single DES, and Base64 wrappers that turn ciphertext into text and back. The
 * string methods take the input's bytes in the platform default charset, encrypt them, then
 * Base64-encode with Android's DEFAULT flags; the matching decrypt methods undo these steps in
 * reverse order. Each call builds a new key and Cipher, so no state is shared between calls, and
 * problems with the key, algorithm or padding surface as the declared checked exceptions.
 */
package com.ff.gamesdk.util;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class DESUtil {
    /**
     * Encrypts with des3EncodeECB and Base64-encodes the result. key.getBytes() must yield at
     * least 24 bytes, because DESedeKeySpec uses the first 24 and rejects shorter arrays with
     * InvalidKeyException.
     */
    public static String des3encrypt(String src, String key)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return base64Encode(des3EncodeECB(key.getBytes(), src.getBytes()));
    }

    /**
     * Undoes des3encrypt: Base64-decodes src, decrypts it, and builds a String in the default
     * charset. A wrong key usually fails with BadPaddingException when the padding is checked.
     */
    public static String des3decrypt(String src, String key)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return new String(des3DecodeECB(key.getBytes(), base64Decode(src)));
    }

    /**
     * Output length is the input length rounded up to the next multiple of 8, with a full extra
     * block when it is already a multiple. For example, 10 bytes become 16 and 16 become 24.
     */
    public static byte[] des3EncodeECB(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {

        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory
                .getInstance("desede");

        SecretKey deskey = keyfactory.generateSecret(spec);

        // With 8-byte DES blocks, PKCS7 padding fills bytes the same way as PKCS5.
        Cipher cipher = Cipher
                .getInstance("desede/ECB/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, deskey);

        return cipher.doFinal(data);
    }

    /**
     * Needs the same 24-byte key prefix used for encryption; input whose length is not a multiple
     * of 8 raises IllegalBlockSizeException.
     */
    public static byte[] des3DecodeECB(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory
                .getInstance("desede");

        SecretKey deskey = keyfactory.generateSecret(spec);

        Cipher cipher = Cipher
                .getInstance("desede/ECB/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, deskey);

        return cipher.doFinal(data);
    }

    /**
     * CBC chains each block to the one before it, starting from iv. The iv must be exactly 8 bytes
     * or init throws InvalidAlgorithmParameterException, and decryption needs the same key and iv.
     */
    public static byte[] des3EncodeCBC(byte[] key, byte[] iv, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory
                .getInstance("desede");

        SecretKey deskey = keyfactory.generateSecret(spec);

        Cipher cipher = Cipher
                .getInstance("desede/CBC/PKCS7Padding");
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, deskey, ips);

        return cipher.doFinal(data);
    }

    public static byte[] des3DecodeCBC(byte[] key, byte[] iv, byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        DESedeKeySpec spec = new DESedeKeySpec(key);
        SecretKeyFactory keyfactory = SecretKeyFactory
                .getInstance("desede");

        SecretKey deskey = keyfactory.generateSecret(spec);

        Cipher cipher = Cipher
                .getInstance("desede/CBC/PKCS7Padding");
        IvParameterSpec ips = new IvParameterSpec(iv);
        cipher.init(Cipher.DECRYPT_MODE, deskey, ips);
        return cipher.doFinal(data);
    }

    /**
     * Single DES uses the first 8 bytes of key.getBytes(); DESKeySpec rejects shorter keys with
     * InvalidKeyException.
     */
    public static byte[] desEncrypt(byte[] data, String key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();

        DESKeySpec des = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey skey = keyFactory.generateSecret(des);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skey, sr);
        return cipher.doFinal(data);
    }

    public static byte[] desDecrypt(byte[] src, String key)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecureRandom sr = new SecureRandom();
        byte[] rawKeyData = key.getBytes();
        DESKeySpec dks = new DESKeySpec(rawKeyData);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
        SecretKey skey = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.DECRYPT_MODE, skey, sr);
        return cipher.doFinal(src);
    }

    /**
     * Wraps desEncrypt for strings: takes the bytes in the default charset, encrypts them, then
     * Base64-encodes the result.
     */
    public static String encrypt(String datasource, String password)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return base64Encode(desEncrypt(datasource.getBytes(), password));
    }

    /**
     * Base64-decodes src, decrypts it with desDecrypt, and turns the bytes back into a String
     * using the default charset.
     */
    public static String decrypt(String src, String password)
            throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        byte[] raw = base64Decode(src);
        return new String(desDecrypt(raw, password));
    }

    /**
     * A null input gives null. DEFAULT inserts a line break every 76 characters and adds a
     * trailing newline, so long results span several lines.
     */
    public static String base64Encode(byte[] data) {
        if (null == data) {
            return null;
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * A null input gives null. DEFAULT decoding accepts the line breaks that base64Encode adds,
     * and malformed input throws IllegalArgumentException.
     */
    public static byte[] base64Decode(String data) {
        if (null == data) {
            return null;
        }
        return Base64.decode(data, Base64.DEFAULT);
    }
}
