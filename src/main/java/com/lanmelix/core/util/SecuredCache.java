package com.lanmelix.core.util;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.security.ISecureUtility;
import com.lanmelix.core.security.SecureUtility;

public class SecuredCache<V extends ISizable> implements ICache {

	private static long stringKey = 1200540421047731663L;
	private static char[] encodedStrings = {};

	private ICache<String, ByteArrayWrapper> cache;
	private final ISecureUtility secureUtility;
	private final ISerialize<V> serializer;
	
	/**
	 * Creates new secured cache.
	 * @param cacheSize maximum size of cache.
	 * @param secret Secret to secure content.
	 */
	public SecuredCache(int cacheSize, String secret){
		
		final SecuredCache<V> outer = this;
		
		cache = new LruCache<String, ByteArrayWrapper>(cacheSize) {
			
			@Override
			protected final int sizeOf(String key, ByteArrayWrapper value) {
				return measureEntry(value);
			}
			
			private int measureEntry(ByteArrayWrapper wrapper){
				
				ISizable object = null;
				try {
					object = outer.serializer.fromBytes(outer.secureUtility
							.decrypt(wrapper.getBytes()));
				} catch (SerializeException e) {
					CaughtExceptionManager.handleException(e);
				}
				
				return object != null ? object.sizeOf() : 0;
				
			}
			
		};
		
		this.secureUtility = new SecureUtility(secret);
		this.serializer = new SerializeUtility<V>();
		
	}

	/**
	 * Decodes a string stored in the encoded character table.
	 */
	private static String decode(int offset, int length, char key) {
		length = Math.max(0, Math.min(length, encodedStrings.length - offset));
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (encodedStrings[offset + index] ^ index * stringKey ^ key);
		}
		return new String(chars);
	}
	
	@Override
	public void clearAll() {
		
		cache.clearAll();
		
	}
	
	/**
	 * Gets the value of key.
	 */
	public V get(String key){
		
		V object = null;
		
		if(key != null){
			
			ByteArrayWrapper wrapper = cache.get(key);
			
			if(wrapper != null)
				try {
					object = serializer.fromBytes(secureUtility.decrypt(wrapper.getBytes()));
				} catch (SerializeException e) {
					CaughtExceptionManager.handleException(e);
				}
			
		}
		
		return object;
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object get(Object key) {
		return get((String)key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void put(Object key, Object value)throws NullPointerException {
		put((String)key, (V)value);
	}

	/**
	 * Adds element to the cache.
	 * @param key The key.
	 * @param value The mapped value.
	 * @throws NullPointerException Key or value is null.
	 */
	public void put(String key, V value) throws NullPointerException{
		
		if(key == null || value == null)
			throw new NullPointerException(decode(0, 28, '\0').intern());
		
		byte[] bytes = null;
		
		try {
			bytes = serializer.toBytes(value);
		} catch (SerializeException e) {
			CaughtExceptionManager.handleException(e);
		}
		
		if(bytes != null){
		
			byte[] encryptedBytes = secureUtility.encrypt(bytes);
			ByteArrayWrapper wrapper = new ByteArrayWrapper(encryptedBytes);
			
			cache.put(key, wrapper);
		
		}
		
	}

	/**
	 * Removes an element from the cache.
	 * @param key Key of element to be removed.
	 * @return The previous value associated with key, or null if there was
     * no mapping for key.
	 * @throws NullPointerException Key is null.
	 */
	public V remove(String key) throws NullPointerException {
		
		if(key == null)
			throw new NullPointerException(decode(0, 28, '\0').intern());
		
		ByteArrayWrapper wrapper = cache.remove(key);
		
		if(wrapper == null)
			return null;
		
		V object = null;
		
		try {
			object = serializer.fromBytes(secureUtility.decrypt(wrapper.getBytes()));
		} catch (SerializeException e) {
			CaughtExceptionManager.handleException(e);
		}
		
		return object;
		
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Object remove(Object key)throws NullPointerException {
		return remove((String)key);
	}

	@Override
	public int size() {
		return cache.size();
	}

}
