/*
 * Hashes one secret with SHA-256 and uses the hash as both the AES key and the IV. It then runs
 * AES in CBC mode with PKCS5 padding over raw bytes, and the string methods wrap that in UTF-8 and
 * unwrapped Base64. Because the key and IV are fixed per secret, equal inputs always give equal
 * outputs. A static MD5 hex helper shares the same digest routine. Failures surface as
 * SecureUtilityException, except in byte decryption, which returns null.
 */
package com.lanmelix.core.security;

import android.util.Base64;

import com.lanmelix.core.Exceptions.SecureUtilityException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key and an IV derived from a secret. The same value always encrypts to
 * the same text, so encrypted keys can be looked up.
 */
public class SecureUtility implements ISecureUtility {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    public SecureUtility(String secret) {
        // A null secret is hashed the same as an empty one. The 32-byte digest is split so that
        // bytes 0–15 become the 128-bit key and bytes 16–31 the IV.
        byte[] hash = digest("SHA-256", secret == null ? "" : secret);
        key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
    }

    /**
     * @return The MD5 hash of the value as lower-case hex.
     */
    public static String md5(String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digest("MD5", value)) {
            // Masking with 0xff stops negative bytes from sign-extending, so each byte prints as
            // exactly two hex digits; for example, byte -1 prints as ff.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] digest(String algorithm, String value) {
        try {
            return MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(algorithm, e);
        }
    }

    private byte[] run(int mode, byte[] value) {
        try {
            // A fresh Cipher is made on each call, so concurrent calls never share one instance.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, key, iv);
            return cipher.doFinal(value);
        } catch (GeneralSecurityException e) {
            throw new SecureUtilityException(TRANSFORMATION, e);
        }
    }

    @Override
    public String encrypt(String value) throws SecureUtilityException {
        return Base64.encodeToString(encrypt(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Override
    public String decrypt(String value) throws SecureUtilityException {
        try {
            // Malformed Base64 raises IllegalArgumentException and is rewrapped here, while cipher
            // failures already arrive as SecureUtilityException from run.
            return new String(run(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new SecureUtilityException(TRANSFORMATION, e);
        }
    }

    @Override
    public byte[] encrypt(byte[] value) throws SecureUtilityException {
        return run(Cipher.ENCRYPT_MODE, value);
    }

    /**
     * @return The decrypted bytes, or null when the bytes were not encrypted with this secret.
     */
    @Override
    public byte[] decrypt(byte[] value) {
        try {
            // A wrong key or corrupt padding makes doFinal fail, run turns that into
            // SecureUtilityException, and this method maps it to null instead of throwing.
            return run(Cipher.DECRYPT_MODE, value);
        } catch (SecureUtilityException e) {
            return null;
        }
    }
}
