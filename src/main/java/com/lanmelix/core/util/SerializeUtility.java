/*
 * Converts objects to and from byte arrays using Java's built-in object serialization over
 * in-memory streams. toBytes writes one object through an ObjectOutputStream into a
 * ByteArrayOutputStream and returns its buffer, and fromBytes reads one object back from such an
 * array. Both reject null input with NullPointerException and wrap stream or class-lookup failures
 * in SerializeException. Each closes its stream in finally and ignores close failures.
 */
package com.lanmelix.core.util;

import com.lanmelix.core.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;

public class SerializeUtility<T> implements ISerialize<T> {

	@Override
	public T fromBytes(byte[] bytes) throws NullPointerException, SerializeException {
		if (bytes == null) {
			throw new NullPointerException(decodeString("").intern());
		}
		ObjectInputStream objectInputStream = null;
		try {
			ByteArrayInputStream byteArrayOutputStream = null;
			
			byteArrayOutputStream = new ByteArrayInputStream(bytes);
			
			// The constructor reads the stream header at once, so an empty or truncated array
			// fails here with an IOException and is wrapped below.
			objectInputStream = new ObjectInputStream(byteArrayOutputStream);
			T value;
			// The cast is unchecked and erased at runtime, so bytes holding another type raise
			// ClassCastException only where the caller uses the result as T.
			value = (T) objectInputStream.readObject();
			return value;
		} catch (OptionalDataException e) {
			decodeString("").intern();
			throw new SerializeException(e);
		} catch (StreamCorruptedException e) {
			decodeString("").intern();
			throw new SerializeException(e);
		} catch (IOException e) {
			decodeString("").intern();
			throw new SerializeException(e);
		} catch (ClassNotFoundException e) {
			decodeString("").intern();
			throw new SerializeException(e);
		} finally {
			// Close errors are swallowed so they never replace the returned value or the
			// SerializeException already in flight.
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (Throwable e) {
					decodeString("").intern();
				}
			}
		}
	}

	
	@SuppressWarnings("resource")
	@Override
	public byte[] toBytes(T object) throws NullPointerException, SerializeException {
		if (object == null) {
			throw new NullPointerException(decodeString("").intern());
		}
		ObjectOutputStream objectOutputStream = null;
		try {
		    ByteArrayOutputStream byteArrayOutputStream = null;
			
		    byteArrayOutputStream = new ByteArrayOutputStream();
			
		    objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
			objectOutputStream.writeObject(object);
			// Flushing pushes the object stream's buffered block data into the byte buffer before
			// toByteArray copies it.
			objectOutputStream.flush();
			byteArrayOutputStream.flush();
			byte[] byteArray = byteArrayOutputStream.toByteArray();
			return byteArray;
		} catch (IOException e) {
			decodeString("").intern();
			throw new SerializeException(e);
		} finally {
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (Throwable e) {
					decodeString("").intern();
				}
			}
		}
	}
	private static long xorKey = 7376350056413130977L;
	static {
		// Runs once when the class loads; the constructed Logger is not kept.
		new Logger();
	}
	// Unmasks a string: each char after the first is XORed with its index times the first char and the key.
	private static String decodeString(String obfuscatedValue) {
		char[] chars = (obfuscatedValue != null ? (obfuscatedValue.toCharArray())
				: null);
		if (chars.length == 0) return "";
		char firstChar = chars[0];
		char[] charSubArray = new char[chars.length - 1];
		for (int i = 1; i < chars.length; i++)
			charSubArray[i - 1] = (char) (chars[i] ^ (i * firstChar) ^ xorKey);
		return new String(charSubArray);
	}
}
