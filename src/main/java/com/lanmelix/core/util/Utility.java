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

	public static String base64(String text) throws UnsupportedEncodingException {
		int i = flowSeed + 81;
		flowState = i % 128;
		if ((i % 2) != 0) {}
		String retStr = Base64.encodeToString(text.getBytes(decodeString(0, 5, '\u0c2d').intern()), Base64.DEFAULT);
		int j = flowSeed + 83;
		flowState = j % 128;
		if ((j % 2) != 0) {
			((Utility) null).superHashCode();
		}
		return retStr;
	}
	
	public static String[] fastSplit(String str, char split) {
		int start = 0;
		int i = flowState + 125;
		flowSeed = i % 128;
		if ((i % 2) == 0) {}
		int j = 0;
		int k = -1;
		int l = 0;
			
		for (int j2 = 0; j2 < str.length(); j2++) {
			if (str.charAt(j2) == split) {
				if (j != 0) {//has anything other than split come before?
					int i2 = flowSeed + 59;
					flowState = i2 % 128;
					if ((i2 % 2) != 0) {
						int fault = 86 / 0;
					}
					if (j2 != 0 && j2 != k + 1) {
						l++;
					}
				}
				j = 0;
				k = j2;
			} else {
				int i2 = flowSeed + 123;
				flowState = i2 % 128;
				if ((i2 % 2) != 0) {}
				j = 1;//has something before split.
			}
		}
		if (k < str.length() - 1)//sort out last section
			l++;
		String[] strDest;
		if (l == 0) {
			strDest = new String[]{""};
		} else {
			strDest = new String[l];
			int i1 = 0;
			for (int n = 0; n < l; n++)//assign items to array
			{
				while (true) {//skip split characters first then continue
					if (i1 >= str.length()) {
						i1 = start;
						break;
					}
					if (str.charAt(i1) != split) {
						break;
					}
					i1++;
				}
				int i2 = str.indexOf(split, i1);
				if (i2 == -1) {
					int i3 = flowState + 101;
					flowSeed = i3 % 128;
					if ((i3 % 2) == 0) {}
					strDest[n] = str.substring(i1, str.length());//no more split in the string, take the rest
				} else {
					strDest[n] = str.substring(i1, i2);
				}
				start = i2 + 1;
				i1 = i2;
			}
		}
		return strDest;
	}
	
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
		Bundle filteredDataAndroid;
		try {
			filteredDataAndroid = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
		}
		catch (Throwable ex) {
			CaughtExceptionManager.handleException(ex);
			decodeString(59, 32, '\0').intern();
			return null;
		}
		int i2 = flowSeed + 53;
		flowState = i2 % 128;
		if ((i2 % 2) != 0) {}
		return filteredDataAndroid;
	}
	
	public static String getCurrentStacktrace(Thread argThread) {
		StringBuffer argBuffer = new StringBuffer(500);	
		StackTraceElement[] stackTraceElements = argThread.getStackTrace();
		for (int i = 0; i < stackTraceElements.length; i++) {
			argBuffer.append(decodeString(105, 5, '\0').intern() + stackTraceElements[i].toString() + decodeString(110, 1, '\ue0c5').intern());
			int i2 = flowSeed + 59;
			flowState = i2 % 128;
			if ((i2 % 2) != 0) {}
		}
		String result = argBuffer.toString();
		int i3 = flowState + 57;
		flowSeed = i3 % 128;
		if ((i3 % 2) == 0) {
			((Utility) null).superHashCode();
		}
		return result;
	}

	public static String getStacktraceString(Throwable argEx) {
		StringBuffer argBuffer = new StringBuffer(500);
		StackTraceElement[] stackTraceElement = argEx.getStackTrace();
		argBuffer.append(argEx.getClass().getName() + decodeString(111, 2, '\u46f9').intern() + argEx.getMessage() + decodeString(110, 1, '\ue0c5').intern());
		int i = 0;
		int i2 = flowState + 13;
		flowSeed = i2 % 128;
		if ((i2 % 2) == 0) {}
		while (i < stackTraceElement.length) {
			argBuffer.append(decodeString(105, 5, '\0').intern() + stackTraceElement[i].toString() + decodeString(110, 1, '\ue0c5').intern());
			i++;
		}
		return argBuffer.toString();
	}

	public static int getUniquePhoneIdentity() {
		int res;
		String identitys = decodeString(91, 2, '\u94e0').intern();
		String identity = identitys + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 8) + (Build.CPU_ABI.length() % 7) + (Build.DEVICE.length() % 6) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 8) + (Build.PRODUCT.length() % 7);
		try {
	        Field field = Build.class.getField(decodeString(93, 6, '\u7851').intern());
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
	
	public static boolean isScreenOn(Context context) {
		boolean screenOn;
		int i = flowState + 121;
		flowSeed = i % 128;
		if ((i % 2) == 0) {}
		if (android.os.Build.VERSION.SDK_INT >= 20) {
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
			screenOn = false;
		}
		return screenOn;
	}
	
	public static String unBase64(String text) throws UnsupportedEncodingException {
		byte[] bytes = Base64.decode(text, Base64.DEFAULT);
		String byteArr = new String(bytes, decodeString(0, 5, '\u0c2d').intern());
		int i = flowState + 47;
		flowSeed = i % 128;
		if ((i % 2) == 0) {}
		return byteArr;
	}

	public static String randomString(int i, int j, int k) {
		String randStr = null;
		int i1 = flowState + 15;
		flowSeed = i1 % 128;
		if ((i1 % 2) == 0) {
			int fault = ((Object[]) null).length;
		}
		if (k <= 0) {
			return randStr;
		}
		Random rand = new Random();
		char[] data = new char[k];
		int z = 0;
		while (z < k) {
			int i2 = flowState + 103;
			flowSeed = i2 % 128;
			if ((i2 % 2) == 0) {}
			data[z] = (char) (rand.nextInt(j - i + 1) + i);
			z++;
		}
		randStr = new String(data);
		int i3 = flowSeed + 91;
		flowState = i3 % 128;
		if ((i3 % 2) != 0) {}
		return randStr;
	}

	// Builds a string from a slice of the cipher table.
	private static String decodeString(int offset, int length, char key) {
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
				chars[i] = (char) (int) (cipherTable[offset + i] ^ i * cipherKey ^ key);
				i++;
				break;

			default: 
				chars[i] = (char) (int) (cipherTable[offset * i] % (i ^ cipherKey) * key);
				i += 121;
			}

		}
		return new String(chars);
	}

	// Throws any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private int superHashCode() {
		return super.hashCode();
	}
}
