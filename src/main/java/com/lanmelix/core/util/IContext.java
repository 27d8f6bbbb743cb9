package com.lanmelix.core.util;

import android.content.Context;

/**
 * Hands the Android context to the library's parts.
 */
public interface IContext {

    Context getContext();
}
