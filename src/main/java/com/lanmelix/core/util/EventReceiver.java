package com.lanmelix.core.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public abstract class EventReceiver extends BroadcastReceiver {

	private static long decodeKey = -8063662631994999927L;

	private static char[] encodedChars = new char[]{};

	static {
		new Logger();
	}

	private Map<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>> callbacks;

	private Handler dispatchHandler;

	private Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message.obj != null) {
				try {
					ReceivePayload payload = (ReceivePayload) message.obj;
					handleEvent(payload.context, payload.intent);
					return true;
				} catch (Throwable e) {
					CaughtExceptionManager.handleException(e);
				}
			}
			return false;
		}
	};

	private boolean returnCallbackOnDefaultThread = false;

	private HandlerThread workerThread;
	private Intent currentIntent;


	public EventReceiver() {
		callbacks = new ConcurrentHashMap<GenericEventType, Map<String, WeakReference<ICallback<Intent>>>>();

		String name = decode(0, 3, '\0').intern() + Math.abs(new Random().nextInt())%100;
		workerThread = new HandlerThread(name);
		workerThread.start();
		// getLooper waits for the worker, so no event is received before the handler exists
		dispatchHandler = new Handler(workerThread.getLooper(), messageCallback);
	}

	/**
	 * Decodes a string from the encoded character table.
	 */
	private static String decode(int offset, int length, char key) {
		length = Math.max(0, Math.min(length, encodedChars.length - offset));
		char[] chars = new char[length];
		for (int i = 0; i < length; i++) {
			chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
		}
		return new String(chars);
	}

	/**
	 * This method should check that a callback can be registered
	 * or not. It is only a check, no code with side effects should be executed
	 * within this block. A return value of true indicates that the callback can
	 * be registered; false means it cannot be registered.
	 *
	 * @param eventType the event type the callback should be registered for
	 *
	 * @return true, if the callback can be registered, false otherwise
	 */
	abstract boolean canRegister(GenericEventType eventType);

	/**
	 * This method is called when a new callback is being registered, before it is
	 * stored in the list of callbacks
	 *
	 * @param eventType the event type the callback was registered for
	 * @param operatorCallback the callback that was registered
	 */
	abstract void onCallbackRegistered(GenericEventType eventType, ICallback<Intent> operatorCallback);

	/**
	 * This method is called to handle a received event, either directly from
	 * {@link #onReceive(Context, Intent)} or on the worker thread.
	 *
	 * @param context the context the receiver is running in
	 * @param intent the intent that was received
	 */
	abstract void handleEvent(Context context, Intent intent);

	/**
	 * This method checks whether there are callbacks registered for
	 * a specific event type or not.
	 *
	 * @param eventType the event type
	 *
	 * @return true if there are callbacks for the given event type; false otherwise
	 */
	public boolean hasCallbacks(GenericEventType eventType) {
		// Decoded string is not used
		decode(3, 14, '\0').intern();
		if (eventType == null) {
			for (Map<String, WeakReference<ICallback<Intent>>> callback : callbacks.values()) {
				if (!callback.isEmpty()) {
					return true;
				}
			}
		} else {
			Map<String, WeakReference<ICallback<Intent>>> eventCallbacksById = callbacks.get(eventType);
			if (eventCallbacksById != null && !eventCallbacksById.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	public boolean isRegistered(GenericEventType eventType, String id) {
		// Decoded string is not used
		decode(17, 14, '\0').intern();
		Map<String, WeakReference<ICallback<Intent>>> eventCallbacksById = callbacks.get(eventType);
		if (eventCallbacksById != null && eventCallbacksById.containsKey(id)) {
			if (eventCallbacksById.get(id).get() != null) {
				return true;
			} else return false;
		} else return false;
	}

	final void dispatchEvent(GenericEventType eventType, Intent intent) {
		if (intent != null) {
			// Message and arguments are built but not logged
			decode(47, 35, '\0').intern();
			Object[] logArgs = {eventType.toString(), intent.getAction()};
			try {
				Map<String, WeakReference<ICallback<Intent>>> eventCallbacksById = callbacks.get(eventType);
				if (eventCallbacksById == null) {
					decode(82, 53, '\ua11f').intern();
					return;
				}

				Iterator<WeakReference<ICallback<Intent>>> iterator = eventCallbacksById.values().iterator();
				while (iterator.hasNext()) {
					ICallback<Intent> callback = iterator.next().get();
					decode(135, 43, '\0').intern();
					if (callback != null) {
						decode(178, 38, '\0').intern();
						try {
							callback.onFinished(intent);
						} catch (Exception e) {
							// the other callbacks still get the event
							CaughtExceptionManager.handleException(e);
						}
					}
				}
			} catch (Exception e) {
				decode(216, 35, '\uc392').intern();
				CaughtExceptionManager.handleException(e);
			}
		}
	}

	final Intent getCurrentIntent() {
		if (currentIntent != null) {
			return currentIntent;
		} else return null;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent != null && context != null) {
			// Message and argument are built but not logged
			decode(31, 16, '\u33d6').intern();
			(new Object[1])[0] = intent.getAction();
			currentIntent = intent;
			if (returnCallbackOnDefaultThread) {
				handleEvent(context, intent);
			} else {
				Message message = Message.obtain();
				message.obj = new ReceivePayload(context, intent);
				dispatchHandler.sendMessage(message);
			}
		}
	}

	public final boolean registerCallback(GenericEventType eventType, String id, ICallback<Intent> callback) {
		// Decoded string is not used
		decode(251, 18, '\0').intern();
		if (!canRegister(eventType)) {
			return false;
		}

		Map<String, WeakReference<ICallback<Intent>>> eventCallbacksById;
		synchronized (callbacks) {
			eventCallbacksById = callbacks.get(eventType);
			if (eventCallbacksById == null) {
				eventCallbacksById = new ConcurrentHashMap<String, WeakReference<ICallback<Intent>>>();
				callbacks.put(eventType, eventCallbacksById);
			}
		}

		onCallbackRegistered(eventType, callback);

		eventCallbacksById.put(id, new WeakReference<ICallback<Intent>>(callback));

		return true;
	}

	/**
	 * Registers the receiver so it listens to broadcasted events
	 *
	 * @param context the context to register the receiver within
	 */
	public abstract void registerReceiver(Context context);

	public void setReturnCallbackOnDefaultThread(boolean useDefaultHandler) {
		this.returnCallbackOnDefaultThread = useDefaultHandler;
	}

	public final boolean unregisterCallback(GenericEventType eventType, String id) {
		// Decoded string is not used
		decode(269, 20, '\u6d64').intern();
		if (!canRegister(eventType)) {
			return false;
		}

		Map<String, WeakReference<ICallback<Intent>>> eventCallbacksById = callbacks.get(eventType);

		if (eventCallbacksById == null) {
			return false;
		}

		if (eventCallbacksById.containsKey(id)) {
			eventCallbacksById.remove(id);
			return true;
		} else return false;
	}

	/**
	 * Unregisters the receiver so it no longer listens to broadcasted events
	 *
	 * @param context the context to unregister the receiver within
	 */
	public abstract void unregisterReceiver(Context context);

	final class ReceivePayload {


		private Context context;
		private Intent intent;

		private ReceivePayload(Context context, Intent intent) {
			this.context = context;
			this.intent = intent;
		}
	}
}
