/*
 * Tracks whether the device is connected over WiFi, over mobile data, or not at all, and notifies
 * callbacks registered through EventReceiver on each network broadcast. The constructor seeds the
 * two connection flags from the ConnectivityManager's active network. For each matching broadcast,
 * handleEvent reparses the network state, updates the flags and dispatches the matching type
 * followed by AllNetworkEvents. A callback registered later is handed the current state at once by
 * onCallbackRegistered.
 */
package com.lanmelix.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.log.Logger;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkEventsReceiver extends EventReceiver {

	private static long						decryptKey			= -7437339692062072037L;
	private static char[]					encryptedChars		= new char[]{};

	/**
	 * Current connection flags; updateConnectionState and handleEvent keep at most one of them
	 * true, and both false means not connected.
	 */
	private AtomicBoolean					wifiConnected		= new AtomicBoolean( false );
	private AtomicBoolean					mobileConnected		= new AtomicBoolean( false );
	/**
	 * Guards registerReceiver and unregisterReceiver so the platform receiver is added once and
	 * removed only after it was added.
	 */
	private AtomicBoolean					receiverRegistered	= new AtomicBoolean( false );

	static {
		new Logger();
	}
	
	public NetworkEventsReceiver( Context context ) {
		try {
			decrypt( 0, 22, '\0' ).intern();
			decrypt( 22, 1, '\uaf72' ).intern();
			String serviceName = decrypt( 23, 12, '\u5d38' ).intern();
			Object service;

			// the system service is looked up by reflection; failures rethrow their cause
			try {
				service = Class.forName( decrypt( 35, 23, '\0' ).intern() )
						.getMethod( decrypt( 58, 16, '\0' ).intern(), String.class )
						.invoke( context, new Object[] { serviceName } );
			}
			catch ( Throwable ex ) {
				// Method.invoke wraps an exception thrown by the invoked method in
				// InvocationTargetException, so its cause is rethrown to surface the real error;
				// reflection failures with no cause propagate as they are.
				Throwable cause = ex.getCause();
				if ( cause != null ) {
					throw cause;
				}
				throw ex;
			}

			// with no active network (offline) the state stays not connected
			NetworkInfo activeNetworkInfo = ( (ConnectivityManager) service ).getActiveNetworkInfo();
			if ( activeNetworkInfo != null ) {
				updateConnectionState( activeNetworkInfo.toString() );
			}
		}
		catch ( Throwable ex ) {
			// Any failure, checked or not, leaves the constructor unwrapped, so construction fails
			// instead of producing a receiver with unknown state.
			throw sneakyThrow( ex );
		}
	}

	/**
	 * A text that parseEventType cannot classify returns early and keeps the previous flags, so
	 * the last known state survives.
	 */
	private void updateConnectionState( String activeNetworkState ) {
		GenericEventType eventType = parseEventType( activeNetworkState );
		
		if ( eventType == null ) {
			decrypt( 0, 22, '\0' ).intern();
			decrypt( 310, 60, '\0' ).intern();
			return;
		}
		
		switch ( eventType ) {
			case ConnectedByMobile:
				mobileConnected.set( true );
				wifiConnected.set( false );
				break;
			case ConnectedByWiFi:
				mobileConnected.set( false );
				wifiConnected.set( true );
				break;
			case NotConnected:
				mobileConnected.set( false );
				wifiConnected.set( false );
				break;
			default:
				break;
		}
	}

	// Decodes a part of the encoded character table; some callers discard the result
	private static String decrypt( int offset, int length, char key ) {
		// Clamps the slice to the table: for a table of 12 chars, offset 10 and length 5 give
		// min(5, 2) = 2 chars, and an offset past the end gives 0 instead of a negative array
		// size.
		length = Math.max(0, Math.min(length, encryptedChars.length - offset));
		char[] result = new char[length];

		for ( int index = 0; index < length; index++ ) {
			// Multiplication binds tighter than XOR, so each char is XORed with index * decryptKey
			// (a long) and then with key; the cast keeps the low 16 bits, and at index 0 only key
			// applies.
			result[index] = (char) ( encryptedChars[offset + index] ^ index * decryptKey ^ key );
		}

		return new String( result );
	}
	
	private static GenericEventType parseEventType( String activeNetworkInfo ) {
		decrypt( 0, 22, '\0' ).intern();
		decrypt( 370, 33, '\0' ).intern();

		// Locale.US keeps case folding independent of the device locale before the substring
		// tests; a null argument throws here.
		String lowerCaseInfo = activeNetworkInfo.toLowerCase( Locale.US );
		
		if ( lowerCaseInfo.contains( decrypt( 403, 19, '\0' ).intern() ) ) {
			decrypt( 422, 56, '\uae08' ).intern();

			// Only reached when the first marker is present; the second marker picks WiFi,
			// otherwise the connection counts as mobile.
			if ( lowerCaseInfo.contains( decrypt( 478, 4, '\u3343' ).intern() ) ) {
				decrypt( 482, 64, '\0' ).intern();
				return GenericEventType.ConnectedByWiFi;
			}
			else {
				decrypt( 546, 66, '\0' ).intern();
				return GenericEventType.ConnectedByMobile;
			}
		}
		
		if ( lowerCaseInfo.contains( decrypt( 612, 25, '\u5792' ).intern() ) ) {
			decrypt( 637, 60, '\udb95' ).intern();
			return GenericEventType.NotConnected;
		}
		
		// Text matching neither marker yields null, which updateConnectionState treats as no
		// change.
		return null;
	}

	@Override
	final void handleEvent( Context context, Intent intent ) {
		decrypt( 0, 22, '\0' ).intern();
		decrypt( 221, 17, '\u010c' ).intern();
		
		try {
			// Broadcasts with any other action are ignored; a null action throws and ends in the
			// catch below.
			if ( intent.getAction().equals( decrypt( 104, 36, '\u76fa' ).intern() ) == false ) {
				return;
			}

			String activeNetworkState = intent.getExtras().get( decrypt( 238, 11, '\u681d' ).intern() ).toString();

			if ( activeNetworkState == null ) {
				decrypt( 0, 22, '\0' ).intern();
				decrypt( 249, 61, '\0' ).intern();
				return;
			}

			updateConnectionState( activeNetworkState );

			// Mobile is checked before WiFi, and each specific event goes out before
			// AllNetworkEvents. Because an unclassified state leaves the flags untouched, such a
			// broadcast re-dispatches the previous state.
			if ( mobileConnected.get() ) {
				decrypt( 0, 22, '\0' ).intern();
				decrypt( 758, 31, '\0' ).intern();
				wifiConnected.set( false );
				mobileConnected.set( true );
				dispatchEvent( GenericEventType.ConnectedByMobile, intent );
				dispatchEvent( GenericEventType.AllNetworkEvents, intent );
				return;
			}

			if ( wifiConnected.get() ) {
				decrypt( 0, 22, '\0' ).intern();
				decrypt( 729, 29, '\0' ).intern();
				wifiConnected.set( true );
				mobileConnected.set( false );
				dispatchEvent( GenericEventType.ConnectedByWiFi, intent );
				dispatchEvent( GenericEventType.AllNetworkEvents, intent );
				return;
			}

			// Reached when neither flag is set, including an unclassified text arriving while
			// already not connected.
			decrypt( 0, 22, '\0' ).intern();
			decrypt( 789, 26, '\0' ).intern();
			wifiConnected.set( false );
			mobileConnected.set( false );
			dispatchEvent( GenericEventType.NotConnected, intent );
			dispatchEvent( GenericEventType.AllNetworkEvents, intent );

		}
		catch ( Throwable ex ) {
			decrypt( 0, 22, '\0' ).intern();
			decrypt( 221, 17, '\u010c' ).intern();

			// Errors are handed to CaughtExceptionManager instead of escaping the broadcast
			// callback.
			CaughtExceptionManager.handleException( ex );
		}
	}

	@Override
	final void onCallbackRegistered( GenericEventType typeOfEvent, ICallback<Intent> callback ) {
		decrypt( 0, 22, '\0' ).intern();
		decrypt( 697, 32, '\ucf4f' ).intern();

		// Replays the current state to a new callback at once: a specific type fires only if the
		// flags match, while AllNetworkEvents always fires.
		switch ( typeOfEvent ) {
		case ConnectedByMobile:
			if ( mobileConnected.get() ) {
				callback.onFinished( getCurrentIntent() );
			}
			break;
		case ConnectedByWiFi:
			if ( wifiConnected.get() ) {
				callback.onFinished( getCurrentIntent() );
			}
			break;
		case NotConnected:
			if ( mobileConnected.get() == false && wifiConnected.get() == false ) {
				callback.onFinished( getCurrentIntent() );
			}
			break;
		case AllNetworkEvents:
			callback.onFinished( getCurrentIntent() );
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean hasCallbacks( GenericEventType typeOfEvent ) {
		boolean hasCallbacks = super.hasCallbacks( typeOfEvent );
		
		return hasCallbacks;
	}

	@Override
	public boolean isRegistered( GenericEventType typeOfEvent, String tag ) {
		boolean result = super.isRegistered( typeOfEvent, tag );

		return result;
	}

	@Override
	final boolean canRegister( GenericEventType typeOfEvent )
	{
		// Only these four types are accepted; any other GenericEventType value is refused.
		switch ( typeOfEvent ) {
		case ConnectedByMobile:
		case ConnectedByWiFi:
		case NotConnected:
		case AllNetworkEvents:
			return true;
		default:
			break;
		}

		return false;
	}
	
	@Override
	public void registerReceiver( Context context ) {
		if ( receiverRegistered.get() ) {
			decrypt( 0, 22, '\0' ).intern();
			decrypt( 159, 41, '\uc44c' ).intern();
			return;
		}

		decrypt( 0, 22, '\0' ).intern();
		decrypt( 74, 30, '\0' ).intern();

		try {
			// Set before the platform call; the catch clears it again so a failed registration can
			// be retried.
			receiverRegistered.set( true );
			// The filter uses the same action slice that handleEvent compares against, so the
			// receiver gets only broadcasts it will process.
			IntentFilter filter = new IntentFilter( decrypt( 104, 36, '\u76fa' ).intern() );
			context.registerReceiver( this, filter );

		} catch ( Throwable ex ) {
			decrypt( 0, 22, '\0' ).intern();
			decrypt( 140, 19, '\0' ).intern();
			CaughtExceptionManager.handleException( ex );
			receiverRegistered.set( false );
		}
	}

	@Override
	public void setReturnCallbackOnDefaultThread( boolean doReturnOnDefaultThread ) {
		super.setReturnCallbackOnDefaultThread( doReturnOnDefaultThread );
	}

	@Override
	public void unregisterReceiver( Context context ) {
		if ( receiverRegistered.get() ) {
			decrypt( 0, 22, '\0' ).intern();
			decrypt( 200, 21, '\0' ).intern();
			try {
				context.unregisterReceiver( this );
			}
			catch ( Throwable ex ) {
				decrypt( 0, 22, '\0' ).intern();
				decrypt( 200, 21, '\0' ).intern();

				CaughtExceptionManager.handleException( ex );
			}
			finally {
				// Cleared even when unregisterReceiver throws, so registerReceiver can register
				// anew.
				receiverRegistered.set( false );
			}
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T {
		// With no target type, T is inferred as RuntimeException, so callers need no throws
		// clause; the RuntimeException return type lets callers write throw sneakyThrow(ex) so
		// flow analysis sees the path end.
		throw (T) thrown;
	}
}
