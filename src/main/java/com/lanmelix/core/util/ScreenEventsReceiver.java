/*
 * Tracks the screen state from broadcast intents and forwards each intent to callbacks registered
 * for a screen event type. registerReceiver subscribes to three actions and seeds screenOn from
 * Utility.isScreenOn. handleEvent then updates screenOn and userUnlocked and dispatches a specific
 * event. onCallbackRegistered reads the same two flags to answer a newly registered callback at
 * once if its condition already holds.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

/**
 * Receiver to register events on the screen
 */
public class ScreenEventsReceiver extends EventReceiver {

	private static long stringKey = -2644604693793712495L;
	private static char[] encodedStrings = new char[]{};

	private boolean screenOn = false;
	private boolean userUnlocked = false;

	static {
		new Logger();
	}

	/**
	 * Decodes a string stored in the encoded character table.
	 */
	private static String decode(int offset, int length, char key) {
		// Clamps the read to the table's end; with a 10-char table, offset 8 and length 5 yield 2
		// chars, and an offset past the end yields none.
		length = Math.max(0, Math.min(length, encodedStrings.length - offset));
		char[] chars = new char[length];
		for (int index = 0; index < length; index++) {
			chars[index] = (char) (encodedStrings[offset + index] ^ index * stringKey ^ key);
		}
		return new String(chars);
	}
	
	@Override
	final void handleEvent(Context context, Intent intent) {

		decode(97, 16, '\0').intern();
		
		String action = intent.getAction();
		// The checks are independent ifs, and each dispatches its specific event before
		// AllScreenEvents, so a listener on both sees the specific one first.
		if(action.equals(decode(31, 32, '\uf3a8').intern())){
			decode(151, 22, '\0').intern();
			screenOn = false;
			userUnlocked = false;
			dispatchEvent(GenericEventType.ScreenOff, intent);
			decode(219, 22, '\u9cb4').intern();
			dispatchEvent(GenericEventType.AllScreenEvents, intent);
		}
		if(action.equals(decode(0, 31, '\0').intern())){
			decode(173, 21, '\uc0a5').intern();
			screenOn = true;
			// Only the third action sets userUnlocked, so a ScreenOnUser replay needs that action
			// even while the screen is on.
			userUnlocked = false;
			dispatchEvent(GenericEventType.ScreenOn, intent);
			decode(219, 22, '\u9cb4').intern();
			dispatchEvent(GenericEventType.AllScreenEvents, intent);
		}
		if(action.equals(decode(63, 34, '\u33d4').intern())){
			decode(194, 25, '\ub169').intern();
			screenOn = true;
			userUnlocked = true;
			dispatchEvent(GenericEventType.ScreenOnUser, intent);
			decode(219, 22, '\u9cb4').intern();
			dispatchEvent(GenericEventType.AllScreenEvents, intent);
		}
		
	}

	@Override
	final boolean canRegister(GenericEventType eventType) {

		decode(113, 18, '\uc77e').intern();
		
		switch(eventType){
		case AllScreenEvents:
		case ScreenOff:
		case ScreenOn:
		case ScreenOnUser:
			return true;
		default:
			return false;
		}
		
	}

	@Override
	final void onCallbackRegistered(GenericEventType eventType,ICallback<Intent> callback) {

		decode(131, 20, '\0').intern();
		
		switch(eventType){
		case AllScreenEvents:
			// AllScreenEvents replays the current intent whatever the flags hold.
			callback.onFinished(getCurrentIntent());
			break;
		case ScreenOff:
			if(!screenOn)
				callback.onFinished(getCurrentIntent());
			break;
		case ScreenOn:
			if(screenOn)
				callback.onFinished(getCurrentIntent());
			break;
		case ScreenOnUser:
			if(userUnlocked)
				callback.onFinished(getCurrentIntent());
			break;
		}
		
	}

	@Override
	public boolean hasCallbacks(GenericEventType type) {
		
		return super.hasCallbacks(type);
		
	}
	
	@Override
	public boolean isRegistered(GenericEventType type,String id) {
		
		return super.isRegistered(type, id);
		
	}
	
	@Override
	public void registerReceiver(Context context) {
		
		IntentFilter filter = new IntentFilter(decode(0, 31, '\0').intern());
		filter.addAction(decode(31, 32, '\uf3a8').intern());
		filter.addAction(decode(63, 34, '\u33d4').intern());
		
		context.registerReceiver(this, filter);
		
		// Only screenOn is seeded here; userUnlocked keeps its last value until an event arrives.
		screenOn = Utility.isScreenOn(context);
		
	}
	
	@Override
	public void setReturnCallbackOnDefaultThread(boolean enable) {
		super.setReturnCallbackOnDefaultThread(enable);
	}
	
	@Override
	public void unregisterReceiver(Context context) {
		
		// The flags are not reset, so they keep their values if the receiver is registered again.
		context.unregisterReceiver(this);
		
	}
	
}
