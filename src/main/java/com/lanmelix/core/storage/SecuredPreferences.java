/*
 * Stores values in Android SharedPreferences so that each value is kept as an encrypted string
 * and, when encryptKeys is set, under an encrypted key as well. Every put method turns its value
 * into text with String.valueOf, transforms the key and hands both to putEncrypted, which encrypts
 * the value and commits it. Every get method transforms the key the same way, decrypts the stored
 * text and parses it back to the requested type. Reads and writes must therefore use the same
 * ISecureUtility and the same encryptKeys setting, or stored entries will not be found or will not
 * decrypt.
 */
package com.lanmelix.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.Exceptions.SecurePreferencesException;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

public class SecuredPreferences implements ISharedPreferences
{
    /**
     * Backing preferences.
     */
    private final SharedPreferences mPreferences;

    /**
     * Secure utility used to encrypt and decrypt.
     */
    private final ISecureUtility secureUtility;

    /**
     * Flag to indicate if the keys should be encrypted.
     */
    private final boolean encryptKeys;

    /**
     * Constructor.
     */
    public SecuredPreferences(final Context context, final String filename, final ISecureUtility secureUtility, final boolean encryptKeys)
    {
        // Only this constructor checks its arguments; the constructor taking SharedPreferences
        // directly stores whatever it is given.
        if (context == null || secureUtility == null || filename == null)
        {
            throw new SecurePreferencesException(decodeString(0,14,'\u7ebe').intern());
        }

        // MODE_PRIVATE keeps the file readable only by the calling app.
        this.mPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        this.secureUtility = secureUtility;
        // encryptKeys is fixed for the object's life, and the lookup key depends on it, so entries
        // written with plain keys are not found by an instance with encryptKeys set, and the
        // reverse.
        this.encryptKeys = encryptKeys;
    }

    /**
     * Description: SecuredPreferences의 생성자.
     *
     * @param prefs          암호화를 수행할 SharedPreferecnes
     * @param secureUtility  암호화를 수행할 ISecureUtility
     * @param encryptKeys    키 암호화 사용여부
     */
    public SecuredPreferences(final SharedPreferences prefs, final SecureUtility secureUtility, final boolean encryptKeys)
    {
        // There is no null check here, so a null prefs or utility surfaces later as a
        // NullPointerException from the first method that uses it.
        this.mPreferences = prefs;
        this.secureUtility = secureUtility;
        this.encryptKeys = encryptKeys;
    }

    // region Private methods

    /**
     * Encrypt value and commit it.
     *
     * @param key   The key used as preferences key.
     * @param value Value to encrypt and commit.
     */
    private void putEncrypted(final String key, final String value) throws SecurePreferencesException {
        // Each put opens its own editor and commits synchronously, so every value is a separate
        // write of the file.
        this.mPreferences.edit().putString(key, this.secureUtility.encrypt(value)).commit();
    }

    // endregion Private methods

    // region Public methods

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        decodeString(523,68,'\0').intern();
        // Removes every entry in the backing file, including any that were not written through
        // this class.
        this.mPreferences.edit().clear().commit();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(String key) {
        // Lookups by encrypted key only match if encrypt returns the same output for the same
        // input each time, since the result is compared with the key a put stored.
        return this.encryptKeys ? this.mPreferences.contains(this.secureUtility.encrypt(key)) : this.mPreferences.contains(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean getBoolean(String key, Boolean defaultValue) throws SecurePreferencesException {
        String rawValue = null;
        decodeString(333,38,'\ubbd7').intern();
        // Same key transform as the put methods, so a value is found under the key it was written
        // with.
        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;

        if (this.mPreferences.contains(key)) {
            // The fallback default is not used here because contains just returned true; the text
            // read is the encrypted form.
            rawValue = this.mPreferences.getString(key, String.valueOf(defaultValue));
            try {
                // Boolean.valueOf returns true only for "true" in any letter case, so a decrypted
                // "yes" yields false rather than an error.
                defaultValue = Boolean.valueOf(this.secureUtility.decrypt(rawValue));
            } catch(SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(371,28,'\ueaac').intern();
                throw e;
            } catch(NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(371,28,'\ueaac').intern();
                throw e;
            } catch(Throwable e) {
                CaughtExceptionManager.handleException(e);
                decodeString(371,28,'\ueaac').intern();
            }
        }

        // When the key is absent, the caller's default comes back unchanged, even if it is null.
        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double getDouble(String key, Double defaultValue) throws SecurePreferencesException {
        String rawValue = null;
        decodeString(459,37,'\0').intern();
        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;

        if (this.mPreferences.contains(key)) {
            rawValue = this.mPreferences.getString(key, String.valueOf(defaultValue));
            try {
                // Decrypted text that is not a number, such as "abc", makes Double.valueOf throw
                // NumberFormatException, which the last catch reports and swallows, so the given
                // default is returned.
                defaultValue = Double.valueOf(this.secureUtility.decrypt(rawValue));
            } catch(SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(496,27,'\0').intern();
                throw e;
            } catch(NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(496,27,'\0').intern();
                throw e;
            } catch(Throwable e) {
                CaughtExceptionManager.handleException(e);
                decodeString(496,27,'\0').intern();
            }
        }

        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Integer getInt(String key, Integer defaultValue) throws SecurePreferencesException {
        String rawValue = null;
        decodeString(275,34,'\uf744').intern();
        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;

        if (this.mPreferences.contains(key)) {
            rawValue = this.mPreferences.getString(key, String.valueOf(defaultValue));
            try {
                // Integer.valueOf also rejects text outside the int range, for example
                // "3000000000", which lands in the Throwable branch and returns the default.
                defaultValue = Integer.valueOf(this.secureUtility.decrypt(rawValue));
            } catch(SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(309,24,'\0').intern();
                throw e;
            } catch(NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(309,24,'\0').intern();
                throw e;
            } catch(Throwable e) {
                CaughtExceptionManager.handleException(e);
                decodeString(309,24,'\0').intern();
            }
        }

        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getLong(String key, Long defaultValue) throws SecurePreferencesException {
        String rawValue = null;
        decodeString(399,35,'\0').intern();
        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;

        if (this.mPreferences.contains(key)) {
            rawValue = this.mPreferences.getString(key, String.valueOf(defaultValue));
            try {
                // Values written by putInt, such as "42", parse here as well, since Long.valueOf
                // accepts any int text.
                defaultValue = Long.valueOf(this.secureUtility.decrypt(rawValue));
            } catch(SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(434,25,'\u7117').intern();
                throw e;
            } catch(NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(434,25,'\u7117').intern();
                throw e;
            } catch(Throwable e) {
                CaughtExceptionManager.handleException(e);
                decodeString(434,25,'\u7117').intern();
            }
        }

        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(String key, String defaultValue) throws SecurePreferencesException {
        String rawValue = null;
        decodeString(211,37,'\u2ad6').intern();
        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;

        if (this.mPreferences.contains(key)) {
            // Unlike the other getters, the decrypted text is returned as it is, with no parsing.
            rawValue = this.mPreferences.getString(key, defaultValue);
            try {
                defaultValue = this.secureUtility.decrypt(rawValue);
            } catch(SecurePreferencesException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(248,27,'\0').intern();
                throw e;
            } catch(NullPointerException e) {
                CaughtExceptionManager.handleException(e);
                decodeString(248,27,'\0').intern();
                throw e;
            } catch(Throwable e) {
                CaughtExceptionManager.handleException(e);
                decodeString(248,27,'\0').intern();
            }
        }

        return defaultValue;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putBoolean(String key, Boolean value) throws NullPointerException {
        decodeString(101,38,'\u6121').intern();
        // A null value is rejected before the key is transformed, so nothing is written.
        if (value == null)
        {
            throw new NullPointerException(decodeString(45,22,'\ude8a').intern());
        }

        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;
        // For example, true is stored as the encryption of "true", which getBoolean parses back to
        // true.
        this.putEncrypted(key, String.valueOf(value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putDouble(String key, Double value) throws NullPointerException {
        decodeString(174,37,'\ub6f2').intern();
        if (value == null)
        {
            throw new NullPointerException(decodeString(45,22,'\ude8a').intern());
        }

        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;
        // Text such as "1.5" from String.valueOf round-trips through Double.valueOf in getDouble.
        this.putEncrypted(key, String.valueOf(value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putInt(String key, Integer value) throws NullPointerException {
        decodeString(67,34,'\0').intern();
        if (value == null)
        {
            throw new NullPointerException(decodeString(45,22,'\ude8a').intern());
        }

        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;
        this.putEncrypted(key, String.valueOf(value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putLong(String key, Long value) throws NullPointerException {
        decodeString(139,35,'\0').intern();
        if (value == null)
        {
            throw new NullPointerException(decodeString(45,22,'\ude8a').intern());
        }

        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;
        this.putEncrypted(key, String.valueOf(value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putString(String key, String value) throws NullPointerException {
        decodeString(14,31,'\u3cab').intern();
        if (value == null)
        {
            throw new NullPointerException(decodeString(45,22,'\ude8a').intern());
        }

        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;
        // The string is encrypted as given, with no conversion.
        this.putEncrypted(key, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeValue(String key) {
        // The key is transformed the same way as in put, so the matching stored entry is removed;
        // an absent key leaves the file unchanged.
        key = this.encryptKeys ? this.secureUtility.encrypt(key) : key;
        this.mPreferences.edit().remove(key).commit();
    }

    // endregion Public methods

    private static long decodeKey = -7059193103850001721L;
    
    /**
     * Every index that decodeString reads must fall inside this array, which the clamp in
     * decodeString ensures.
     */
    private static char[] decodeTable = {};

    static {
        // Runs once, when the class is first initialised, before any instance is created.
        new Logger();
    }
    
    // Decodes a string stored in the encoded table.
    private static String decodeString(int startTableIndex, int length, char charXor) {
    	// Clamps length so that startTableIndex+i stays inside the table; for example, start 10
    	// and length 5 on a 12-entry table gives length 2, and a start past the end gives 0 and an
    	// empty result.
    	length = Math.max(0, Math.min(length, decodeTable.length - startTableIndex));
    	
    	char[] resultChars = new char[length];
    	int i;
    	for(i=0 ; i<length ; i++) {
			// i*decodeKey is a long, so both XORs are done in long arithmetic, and the cast to
			// char keeps only the low 16 bits.
			resultChars[i] = (char)(((int)decodeTable[startTableIndex+i] ^ (i*decodeKey)) ^ charXor);
    	}
    	
    	return new String(resultChars);
    }
}
