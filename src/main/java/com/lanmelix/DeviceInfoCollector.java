package com.lanmelix;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.storage.SecuredPreferences;
import com.lanmelix.core.util.IContext;
import com.lanmelix.core.util.NetworkOperatorUtil;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

final class DeviceInfoCollector {
    private static long xorKey = -8761974872455825634L;
    private static char[] keyChars = new char[]{};
    private static DeviceInfoCollector instance = null;
    private IContext context;
    private String androidId = null;
    private String installId = null;
    private ISharedPreferences preferences;
    private String appKey;
    private JobTags jobTags;

    static {
        new Logger();
    }

    private DeviceInfoCollector() {
    }

    static synchronized DeviceInfoCollector getInstance() {
        if (instance == null) {
            instance = new DeviceInfoCollector();
        }
        return instance;
    }

    final void setPreferences(ISharedPreferences preferences) {
        this.preferences = preferences;
    }

    final void setAppKey(String appKey) {
        if (appKey == null) {
            throw null;
        }
        this.appKey = appKey;
    }

    protected final String getAppKey() {
        return this.appKey;
    }

    final void setContext(IContext context) {
        if (context == null) {
            throw null;
        }
        this.context = context;
        this.jobTags = new JobTags(context);
    }

    protected final String getAndroidId() {
        if (this.androidId == null) {
            try {
                Context applicationContext = this.context.getContext().getApplicationContext();
                ContentResolver contentResolver;
                try {
                    contentResolver = (ContentResolver) Class.forName(decryptString(281, 23, '\u0000').intern()).getMethod(decryptString(408, 18, '\ue405').intern(), new Class[0]).invoke(applicationContext, new Object[0]);
                } catch (Throwable th) {
                    Throwable cause = th.getCause();
                    if (cause != null) {
                        throw cause;
                    }
                    throw th;
                }
                this.androidId = Settings.Secure.getString(contentResolver, decryptString(426, 10, '\u0000').intern());
                if (!TextUtils.isEmpty(this.androidId)) {
                    this.androidId = SecureUtility.md5(decryptString(126, 3, '\u8968').intern() + this.androidId);
                } else {
                    this.androidId = decryptString(126, 3, '\u8968').intern();
                }
                decryptString(436, 4, '\ucb3e').intern();
            } catch (Throwable th) {
                CaughtExceptionManager.handleException(th);
                this.androidId = decryptString(126, 3, '\u8968').intern();
            }
        }
        return this.androidId;
    }

    protected final String getAppPackageName() {
        try {
            Context applicationContext = this.context.getContext().getApplicationContext();
            try {
                return (String) Class.forName(decryptString(281, 23, '\u0000').intern()).getMethod(decryptString(304, 14, '\u0000').intern(), new Class[0]).invoke(applicationContext, new Object[0]);
            } catch (Throwable th) {
                Throwable cause = th.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw th;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    protected final String getInstallId() {
        if (this.installId != null) {
            return this.installId;
        }
        this.installId = this.preferences.getString(decryptString(328, 14, '\u0000').intern(), null);
        if (this.installId == null) {
            this.installId = readStoredValue(this.context.getContext(), decryptString(328, 14, '\u0000').intern(), true);
            if (this.installId == null) {
                this.installId = UUID.randomUUID().toString();
                decryptString(342, 38, '\u1767').intern();
            }
            this.preferences.putString(decryptString(328, 14, '\u0000').intern(), this.installId);
        }
        decryptString(380, 28, '\ud70d').intern();
        return this.installId;
    }

    final Map<String, String> buildStringParams() throws IllegalAccessException {
        if (this.appKey == null || this.context == null) {
            throw new IllegalAccessException(decryptString(0, 43, '\u0000').intern());
        }
        Map params = new HashMap();
        params.put(decryptString(43, 10, '\uf74b').intern(), getAppPackageName());
        params.put(decryptString(53, 10, '\ub977').intern(), Build.VERSION.RELEASE);
        params.put(decryptString(63, 12, '\u32b0').intern(), Build.MODEL);
        params.put(decryptString(75, 9, '\u0000').intern(), decryptString(321, 7, '\u0000').intern());
        params.put(decryptString(84, 9, '\u0000').intern(), getInstallId());
        params.put(decryptString(93, 13, '\u0000').intern(), this.appKey);
        params.put(decryptString(106, 10, '\ub9a3').intern(), Build.VERSION.SDK_INT + "");
        return params;
    }

    final Map<String, Object> collectParams() throws IllegalAccessException {
        if (this.appKey == null || this.context == null) {
            throw new IllegalAccessException(decryptString(0, 43, '\u0000').intern());
        }
        Map params = new HashMap();
        params.put(decryptString(116, 3, '\u0000').intern(), this.jobTags.isEnabled() ? 1 : 0);
        params.put(decryptString(119, 7, '\u0000').intern(), getAppPackageName());
        params.put(decryptString(126, 3, '\u8968').intern(), getAndroidId());
        Calendar calendar = Calendar.getInstance();
        params.put(decryptString(129, 6, '\uc8ef').intern(), calendar.getTimeInMillis() - calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET));
        params.put(decryptString(135, 2, '\u0000').intern(), Long.valueOf(System.currentTimeMillis()));
        params.put(decryptString(137, 3, '\ua489').intern(), Build.VERSION.RELEASE);
        params.put(decryptString(140, 3, '\ubb1a').intern(), getInstallId());
        params.put(decryptString(143, 1, '\u0000').intern(), this.appKey);
        params.put(decryptString(144, 1, '\u349a').intern(), Boolean.valueOf(isRooted()));
        params.put(decryptString(145, 1, '\u0000').intern(), decryptString(318, 3, '\uf1e3').intern());
        params.put(decryptString(146, 5, '\u0000').intern(), Build.MODEL);
        params.put(decryptString(151, 2, '\u0000').intern(), decryptString(153, 7, '\ub971').intern());
        params.put(decryptString(160, 2, '\u9d8c').intern(), decryptString(321, 7, '\u0000').intern());
        params.put(decryptString(162, 2, '\u0000').intern(), this.jobTags.getAllowedTags(this.context.getContext()));
        params.put(decryptString(164, 2, '\u0000').intern(), Integer.valueOf(Build.VERSION.SDK_INT));
        NetworkOperatorUtil.NetworkOperatorDetails phoneOperatorDetails = NetworkOperatorUtil.getPhoneOperatorDetails(this.context);
        if (phoneOperatorDetails != null) {
            if (!(phoneOperatorDetails.phoneOperatorDetails == null || phoneOperatorDetails.phoneOperatorDetails.isEmpty())) {
                params.put(decryptString(271, 3, '\u4d93').intern(), phoneOperatorDetails.phoneOperatorDetails);
            }
            if (!(phoneOperatorDetails.simOperatorDetails == null || phoneOperatorDetails.simOperatorDetails.isEmpty())) {
                params.put(decryptString(274, 3, '\u10f4').intern(), phoneOperatorDetails.simOperatorDetails);
            }
            params.put(decryptString(277, 4, '\u17d2').intern(), phoneOperatorDetails.isRoaming);
        }
        RegistrationLoader.Registration registration = loadRegistration();
        if (registration != null) {
            decryptString(166, 36, '\u5c3a').intern();
            params.put(decryptString(202, 3, '\u0000').intern(), registration.active ? 1 : 0);
            if (registration.active) {
                if (registration.id != null) {
                    params.put(decryptString(205, 3, '\u3f56').intern(), registration.id);
                    decryptString(208, 33, '\ucdb4').intern();
                }
            }
        }
        params.put(decryptString(241, 30, '\u4deb').intern(), EulaPopupManager.getEulaStatus(this.context.getContext()));
        return params;
    }

    protected static String getProtocolVersion() {
        return decryptString(318, 3, '\uf1e3').intern();
    }

    protected static String getModel() {
        return Build.MODEL;
    }

    public static boolean hasInstallId(Context context, ISharedPreferences preferences) {
        if (preferences.getString(decryptString(328, 14, '\u0000').intern(), null) != null) {
            return true;
        }
        return readStoredValue(context, decryptString(328, 14, '\u0000').intern(), false) != null;
    }

    private static boolean isRooted() {
        for (String path : new String[]{decryptString(440, 6, '\u0000').intern(), decryptString(446, 12, '\u0000').intern(), decryptString(458, 13, '\u69bd').intern(), decryptString(471, 17, '\udcaf').intern(), decryptString(488, 16, '\u0000').intern(), decryptString(504, 16, '\u0000').intern(), decryptString(520, 21, '\u6067').intern(), decryptString(541, 12, '\ud185').intern()}) {
            if (new File(path + decryptString(553, 2, '\ub822').intern()).exists()) {
                return true;
            }
        }
        return false;
    }

    private static String readStoredValue(Context context, String key, boolean remove) {
        String value;
        String prefsName = decryptString(585, 15, '\uceca').intern();
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(key)) {
            value = sharedPreferences.getString(key, null);
            if (value != null) {
                decryptString(600, 68, '\u0000').intern();
                if (remove) {
                    sharedPreferences.edit().remove(key).commit();
                }
            }
        } else {
            SecuredPreferences securedPreferences = new SecuredPreferences(sharedPreferences, new SecureUtility(decryptString(668, 11, '\u0000').intern()), true);
            value = securedPreferences.getString(key, null);
            if (value != null) {
                decryptString(679, 64, '\u0000').intern();
                if (remove) {
                    securedPreferences.removeValue(key);
                }
            }
        }
        return value;
    }

    private RegistrationLoader.Registration loadRegistration() {
        try {
            return RegistrationLoader.load(this.context.getContext());
        } catch (Exception e) {
            decryptString(555, 30, '\uc810').intern();
            return null;
        }
    }

    // Decodes a string from the encoded character table.
    private static String decryptString(int offset, int length, char key) {
        length = Math.max(0, Math.min(length, keyChars.length - offset));
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (xorKey * i ^ keyChars[offset + i] ^ key);
        }
        return new String(chars);
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
