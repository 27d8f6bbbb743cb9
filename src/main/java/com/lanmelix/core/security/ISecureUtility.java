/*
 * Declares two pairs of inverse operations under one secret, one pair over strings and one over
 * byte arrays, each able to throw SecureUtilityException.
 */
package com.lanmelix.core.security;

import com.lanmelix.core.Exceptions.SecureUtilityException;

/**
 * Encrypts and decrypts data with one secret.
 */
public interface ISecureUtility {

    String encrypt(String value) throws SecureUtilityException;

    String decrypt(String value) throws SecureUtilityException;

    byte[] encrypt(byte[] value) throws SecureUtilityException;

    byte[] decrypt(byte[] value) throws SecureUtilityException;
}
