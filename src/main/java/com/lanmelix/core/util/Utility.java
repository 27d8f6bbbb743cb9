/*
 * Static helpers for an Android app: Base64 encoding and decoding through a charset name, a string
 * splitter that drops empty tokens, stack-trace formatting, reading the app's manifest meta-data,
 * a device-derived integer identity, a screen-on check and random strings. Fixed text such as
 * charset, class, method and field names comes from decodeString, which derives chars from the
 * shared cipherTable and cipherKey. Most methods also advance the shared flowState and flowSeed
 * counters modulo 128, so every call mutates unsynchronized static state. Reflective failures are
 * either reported to CaughtExceptionManager with a null or fallback result, or rethrown unchecked.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Base64;
import android.view.Display;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.Random;
import java.util.UUID;

public class Utility {
	// Control-flow state; the parity checks throughout the class depend on it.
	private static int flowState;
	private static int flowSeed;
	private static long cipherKey;
	private static char[] cipherTable;

	static {
		flowState = 0;
		flowSeed = 1;
		cipherKey = 3708603229574551620L;
		cipherTable = new char[]{};
		new Logger();
		int i = flowSeed + 121;
		flowState = i % 128;
		if ((i % 2) != 0) {}
	}

	/**
	 * Encodes the string's bytes in the charset named by decodeString(0, 5, ...) and returns
	 * Base64 text with DEFAULT flags, which insert line breaks. unBase64 uses the same charset
	 * arguments, so the two form a round trip.
	 */
	public static String base64(String text) throws UnsupportedEncodingException {
		int i = flowSeed + 81;
		flowState = i % 128;
		if ((i % 2) != 0) {}
		String encoded = Base64.encodeToString(text.getBytes(decodeString(0, 5, '\u0c2d').intern()), Base64.DEFAULT);
		int j = flowSeed + 83;
		flowState = j % 128;
		if ((j % 2) != 0) {
			((Utility) null).superHashCode();
		}
		return encoded;
	}
	
	/**
	 * Splits on one character and drops empty tokens. A first pass counts the non-empty sections
	 * and a second pass copies them. Example: ",a,,b" split on ',' counts 2 and yields ["a","b"].
	 * An empty string, or one made only of separators, yields a single "".
	 */
	public static String[] fastSplit(String str, char split) {
		int start = 0;
		int i = flowState + 125;
		flowSeed = i % 128;
		if ((i % 2) == 0) {}
		int sectionStarted = 0;
		int lastSplit = -1;
		int count = 0;
			
		for (int index = 0; index < str.length(); index++) {
			if (str.charAt(index) == split) {
				// A section is counted only when a non-separator char has been seen since the last
				// separator, so runs of separators add nothing.
				if (sectionStarted != 0) {//has anything other than split come before?
					int i2 = flowSeed + 59;
					flowState = i2 % 128;
					if ((i2 % 2) != 0) {
						int fault = 86 / 0;
					}
					if (index != 0 && index != lastSplit + 1) {
						count++;
					}
				}
				sectionStarted = 0;
				lastSplit = index;
			} else {
				int i2 = flowSeed + 123;
				flowState = i2 % 128;
				if ((i2 % 2) != 0) {}
				sectionStarted = 1;//has something before split.
			}
		}
		// The final section has no trailing separator to trigger the count, so it is counted here
		// when any characters follow the last separator.
		if (lastSplit < str.length() - 1)//sort out last section
			count++;
		String[] parts;
		if (count == 0) {
			parts = new String[]{""};
		} else {
			parts = new String[count];
			int from = 0;
			for (int n = 0; n < count; n++)//assign items to array
			{
				// Moves from past any run of separators. Running off the end falls back to start,
				// the position after the previous match.
				while (true) {//skip split characters first then continue
					if (from >= str.length()) {
						from = start;
						break;
					}
					if (str.charAt(from) != split) {
						break;
					}
					from++;
				}
				int to = str.indexOf(split, from);
				if (to == -1) {
					int i3 = flowState + 101;
					flowSeed = i3 % 128;
					if ((i3 % 2) == 0) {}
					parts[n] = str.substring(from, str.length());//no more split in the string, take the rest
				} else {
					parts[n] = str.substring(from, to);
				}
				// from is left on the separator just matched, and the skip loop on the next pass
				// steps over it.
				start = to + 1;
				from = to;
			}
		}
		return parts;
	}
	
	/**
	 * Obtains a PackageManager and the package name through reflective no-arg calls on the
	 * context, then reads the application's meta-data Bundle. On any failure the cause is
	 * unwrapped from the reflection wrapper, reported, and null is returned. The Bundle itself can
	 * be null when the manifest declares no meta-data.
	 */
	public static Bundle getApplicationMetaData(Context context) {
		int i = flowSeed + 33;
		flowState = i % 128;
		if ((i % 2) != 0) {}
		PackageManager pm;
		try {
			pm = (PackageManager) Class.forName(decodeString(5, 23, '\0').intern())
					.getMethod(decodeString(28, 17, '\0').intern()).invoke(context);
		}
		catch (Throwable ex) {
			Throwable cause = ex.getCause();
			CaughtExceptionManager.handleException(cause != null ? cause : ex);
			decodeString(59, 32, '\0').intern();
			return null;
		}
		int i1 = flowSeed + 99;
		flowState = i1 % 128;
		if ((i1 % 2) != 0) {}
		String packageName;
		try {
			packageName = (String) Class.forName(decodeString(5, 23, '\0').intern())
					.getMethod(decodeString(45, 14, '\uae02').intern()).invoke(context);
		}
		catch (Throwable ex) {
			Throwable cause = ex.getCause();
			CaughtExceptionManager.handleException(cause != null ? cause : ex);
			decodeString(59, 32, '\0').intern();
			return null;
		}
		Bundle metaData;
		try {
			metaData = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
		}
		catch (Throwable ex) {
			CaughtExceptionManager.handleException(ex);
			decodeString(59, 32, '\0').intern();
			return null;
		}
		int i2 = flowSeed + 53;
		flowState = i2 % 128;
		if ((i2 % 2) != 0) {}
		return metaData;
	}
	
	/**
	 * Formats each frame of the given thread's current stack. Each frame is wrapped in the same
	 * decoded prefix and suffix that getStacktraceString uses.
	 */
	public static String getCurrentStacktrace(Thread thread) {
		StringBuffer buffer = new StringBuffer(500);	
		StackTraceElement[] stackTraceElements = thread.getStackTrace();
		for (int i = 0; i < stackTraceElements.length; i++) {
			buffer.append(decodeString(105, 5, '\0').intern() + stackTraceElements[i].toString() + decodeString(110, 1, '\ue0c5').intern());
			int i2 = flowSeed + 59;
			flowState = i2 % 128;
			if ((i2 % 2) != 0) {}
		}
		String result = buffer.toString();
		int i3 = flowState + 57;
		flowSeed = i3 % 128;
		if ((i3 % 2) == 0) {
			((Utility) null).superHashCode();
		}
		return result;
	}

	public static String getStacktraceString(Throwable throwable) {
		StringBuffer buffer = new StringBuffer(500);
		StackTraceElement[] stackTraceElements = throwable.getStackTrace();
		// The header is the class name, a separator and the message. A null message is appended as
		// the text "null" by string concatenation.
		buffer.append(throwable.getClass().getName() + decodeString(111, 2, '\u46f9').intern() + throwable.getMessage() + decodeString(110, 1, '\ue0c5').intern());
		int i = 0;
		int i2 = flowState + 13;
		flowSeed = i2 % 128;
		if ((i2 % 2) == 0) {}
		while (i < stackTraceElements.length) {
			buffer.append(decodeString(105, 5, '\0').intern() + stackTraceElements[i].toString() + decodeString(110, 1, '\ue0c5').intern());
			i++;
		}
		return buffer.toString();
	}

	/**
	 * Builds a digit string from the lengths of Build fields, each reduced modulo a small number;
	 * for example, a BRAND of length 6 gives 6 % 8 = 6. The string's hash becomes the UUID's high
	 * 64 bits, and the hash of a reflectively read Build field becomes the low 64 bits. The result
	 * is the hash of the UUID's text, so it is stable on one device but can collide across
	 * devices.
	 */
	public static int getUniquePhoneIdentity() {
		int res;
		String prefix = decodeString(91, 2, '\u94e0').intern();
		String identity = prefix + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 8) + (Build.CPU_ABI.length() % 7) + (Build.DEVICE.length() % 6) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 8) + (Build.PRODUCT.length() % 7);
		try {
	        Field field = Build.class.getField(decodeString(93, 6, '\u7851').intern());
	        // A null field value throws here and lands in the catch block. The catch substitutes a
	        // fixed decoded string, so the method still returns a value.
	        final String mainUID = field.get(null).toString();
	        final UUID deviceUID = new UUID(identity.hashCode(), mainUID.hashCode());
	        res = deviceUID.toString().hashCode();
	    }
	    catch (Exception ex) {
	    	CaughtExceptionManager.handleException(ex);
	        final String andUID = decodeString(99, 6, '\0').intern();
	        final UUID deviceUID = new UUID(identity.hashCode(), andUID.hashCode());
	        return deviceUID.toString().hashCode();
	     }
		int i = flowState + 39;
		flowSeed = i % 128;
		if ((i % 2) == 0) {
			((Utility) null).superHashCode();
		}
		return res;
	}
	
	/**
	 * On API 20 and up, the screen counts as on if any display from DisplayManager is in a state
	 * other than STATE_OFF. Older versions ask PowerManager.isScreenOn. Both services are fetched
	 * by reflective calls on the context, and failures are rethrown unchecked after the cause is
	 * unwrapped.
	 */
	public static boolean isScreenOn(Context context) {
		boolean screenOn;
		int i = flowState + 121;
		flowSeed = i % 128;
		if ((i % 2) == 0) {}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			int i2 = flowSeed + 41;
			flowState = i2 % 128;
			if ((i2 % 2) != 0) {}
			String serviceName = decodeString(113, 7, '\ud550').intern();
			DisplayManager dm;
			try {
				dm = (DisplayManager) Class.forName(decodeString(5, 23, '\0').intern())
						.getMethod(decodeString(120, 16, '\u55c0').intern(), String.class).invoke(context, serviceName);
			}
			catch (Throwable ex) {
				Throwable cause = ex.getCause();
				throw rethrow(cause != null ? cause : ex);
			}
			// Starts as false, so a device that reports no displays counts as off.
			screenOn = false;
			for (Display display : dm.getDisplays()) {
				if (display.getState() != Display.STATE_OFF) {
					int i3 = flowState + 23;
					flowSeed = i3 % 128;
					if ((i3 % 2) == 0) {}
					screenOn = true;
				}
			}
			int i4 = flowSeed + 115;
			flowState = i4 % 128;
			if ((i4 % 2) != 0) {
				int fault = 87 / 0;
			}
			return screenOn;
		}
		String serviceName = decodeString(136, 5, '\uc0e8').intern();
		PowerManager pm;
		try {
			pm = (PowerManager) Class.forName(decodeString(5, 23, '\0').intern())
					.getMethod(decodeString(120, 16, '\u55c0').intern(), String.class).invoke(context, serviceName);
		}
		catch (Throwable ex) {
			Throwable cause = ex.getCause();
			throw rethrow(cause != null ? cause : ex);
		}
		if (pm != null) {
			int i2 = flowSeed + 95;
			flowState = i2 % 128;
			screenOn = pm.isScreenOn();
			if ((i2 % 2) != 0) {
				((Utility) null).superHashCode();
			}
		} else {
			// A missing PowerManager service is treated as screen off.
			screenOn = false;
		}
		return screenOn;
	}
	
	public static String unBase64(String text) throws UnsupportedEncodingException {
		// Base64.decode throws IllegalArgumentException on malformed input before any charset
		// conversion happens.
		byte[] bytes = Base64.decode(text, Base64.DEFAULT);
		String decoded = new String(bytes, decodeString(0, 5, '\u0c2d').intern());
		int i = flowState + 47;
		flowSeed = i % 128;
		if ((i % 2) == 0) {}
		return decoded;
	}

	/**
	 * Returns null when length is zero or negative. Each char is uniform in [min, max] inclusive.
	 * For example, min 97 and max 122 give nextInt(26), which returns 0 to 25 and maps to 97 to
	 * 122. A max below min makes nextInt throw IllegalArgumentException.
	 */
	public static String randomString(int min, int max, int length) {
		String randStr = null;
		int i1 = flowState + 15;
		flowSeed = i1 % 128;
		if ((i1 % 2) == 0) {
			int fault = ((Object[]) null).length;
		}
		if (length <= 0) {
			return randStr;
		}
		Random rand = new Random();
		char[] data = new char[length];
		int index = 0;
		while (index < length) {
			int i2 = flowState + 103;
			flowSeed = i2 % 128;
			if ((i2 % 2) == 0) {}
			data[index] = (char) (rand.nextInt(max - min + 1) + min);
			index++;
		}
		randStr = new String(data);
		int i3 = flowSeed + 91;
		flowState = i3 % 128;
		if ((i3 % 2) != 0) {}
		return randStr;
	}

	// Builds a string from a slice of the cipher table.
	private static String decodeString(int offset, int length, char key) {
		// Clamps length to the chars left in cipherTable after offset, and never below zero, so
		// the loop cannot index past the table.
		length = Math.max(0, Math.min(length, cipherTable.length - offset));
		char[] chars;
		int step = flowState + 105;
		flowSeed = step % 128;
		switch (step % 2 == 0 ? 1 : 0) {
		case 1: 
			chars = new char[length];
			break;
		default: 
			chars = new char[length];
		}

		int i = 0;
		while (i < length) {
			int i2 = flowState + 105;
			flowSeed = i2 % 128;
			switch (i2 % 2 == 0 ? 't' : '\'') {
			case '\'': 
				// Each output char is the table char XORed with i times cipherKey and with key,
				// then narrowed to char. Only the low 16 bits of the long result survive.
				chars[i] = (char) (cipherTable[offset + i] ^ i * cipherKey ^ key);
				i++;
				break;

			default: 
				chars[i] = (char) (cipherTable[offset * i] % (i ^ cipherKey) * key);
				i += 121;
			}

		}
		return new String(chars);
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so a checked Throwable passes through undeclared.
		// The RuntimeException return type lets callers write throw rethrow(...), which tells the
		// compiler that the path ends there.
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
