/*
 * Provides a leveled logger whose level and enabled flag are static and shared by every instance,
 * while each instance keeps its own tag. The static initializer looks up two methods by
 * reflection, on a class whose name is assembled from decrypt results. error and user format the
 * message, put the caller tag from buildCallerTag in front of it, and invoke those methods with
 * the instance tag or the shared default tag. The other level methods check the level and build
 * the caller tag, but pass nothing on. Caught failures are handed to CaughtExceptionManager.
 */
package com.lanmelix.core.log;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.util.Utility;

import java.lang.reflect.Method;
import java.util.Locale;

public class Logger implements ILogger {

    /**
     * Verbose priority level.
     */
    public static final int VERBOSE = 2;
    /**
     * Debug priority level.
     */
    public static final int DEBUG = 3;
    /**
     * Info priority level.
     */
    public static final int INFO = 4;
    /**
     * Warning priority level.
     */
    public static final int WARN = 5;
    /**
     * Error priority level.
     */
    public static final int ERROR = 6;
    /**
     * Assert priority level.
     */
    public static final int ASSERT = 7;

    /**
     * Each character position multiplies this value by its index, so the XOR mask that decrypt
     * applies changes from one position to the next.
     */
    private static long decryptKey = 904392979699467988L;

    private static char[] keyTable =
            new char[] { };

    /**
     * Used by error and user when the instance has no tag; setGlobalDefaultTag replaces it for all
     * instances. It is declared after keyTable and decryptKey, so decrypt runs only once both are
     * initialized.
     */
    private static String defaultTag = decrypt(92, 10, '\0').intern();

    /**
     * A method logs only when this level is at or below its own; with WARN (5), w and the e
     * methods pass, while d (3) and i (4) do not.
     */
    protected static int mCurrentLevel = VERBOSE;
    protected static boolean mIsEnabled = true;

    /**
     * Both stay null if the lookup fails or no name matches, and then invoke throws a
     * NullPointerException, which error and user catch.
     */
    private static Method errorMethod;
    private static Method userMethod;

    private String mTag = null;

    static {
        try {
            String className = decrypt(102, 12, '\0').intern();
            // getMethods returns public methods, including inherited ones; if several share a
            // matching name, the last one in array order is kept.
            Method[] methods = Class.forName(className + decrypt(114, 4, '\u76ae').intern()).getMethods();
            for (Method method : methods) {
                if (decrypt(118, 1, '\0').intern().equals(method.getName()))
                    errorMethod = method;
                else if (decrypt(119, 1, '\u573c').intern().equals(method.getName()))
                    userMethod = method;
            }
        } catch (Throwable th) {
            CaughtExceptionManager.handleException(th);
            decrypt(120, 6, '\u9220').intern();
            decrypt(126, 18, '\uacab').intern();
            th.getMessage();
        }
    }

    public Logger() {

    }

    public Logger(String tag) {
        this.mTag = tag;
    }

    /**
     * Decodes a string of the given size from the key table, starting at genPoint.
     */
    private static String decrypt(int genPoint, int size, char decKey)
    {
        // Clamps the length so reading never passes the end of keyTable; with a table of 100
        // entries, genPoint 92 and size 10 yield 8 characters, and a genPoint past the end yields
        // none.
        size = Math.max(0, Math.min(size, keyTable.length - genPoint));
        char[] chars = new char[size];
        for (int index = 0; index < size; index++) {
            // Multiplication binds tighter than XOR, so the index is multiplied first; the long
            // result is cast to char, which keeps only its low 16 bits, and at index 0 only decKey
            // alters the character.
            chars[index] = (char) (keyTable[genPoint + index] ^ index * decryptKey ^ decKey);
        }
        return new String(chars);
    }

    public static void setGlobalDefaultTag(String tag) {
        defaultTag = tag;
    }

    public static void setLevel(int level) {
        // Values outside VERBOSE to ASSERT are ignored without any signal to the caller.
        if (level >= VERBOSE && level <= ASSERT)
            mCurrentLevel = level;
    }

    /**
     * Builds a tag from the current thread name and, when the stack is deep enough,
     * the calling class.
     */
    private static String buildCallerTag()
    {
        String threadName = Thread.currentThread().getName();
        try {
            StackTraceElement[] stack = Thread
                    .currentThread().getStackTrace();
            // Index 4 assumes a fixed call depth from the logging methods down to here, so calling
            // this through a different depth reports a different class.
            if (stack.length >= 5) {
                String caller = stack[4].getClassName();
                return String.format(Locale.ENGLISH, decrypt(6, 5, '\ud7fa').intern(), threadName, caller);
            }

            String normalJdk = Utility.getCurrentStacktrace(Thread
                    .currentThread());

            Throwable exception;
            try
            {
                // An InvocationTargetException from the reflective constructor is unwrapped to its
                // cause before rethrow; Exceptions then reach the outer catch and fall back to the
                // thread-only tag, while Errors propagate.
                exception = Exception.class.getDeclaredConstructor(String.class)
                        .newInstance(normalJdk);
            }
            catch(Throwable t)
            {
                Throwable cause = t.getCause();
                throw rethrow(cause != null ? cause : t);
            }

            CaughtExceptionManager.handleException(exception);
            decrypt(11, 47, '\ubcc7').intern();
            return String.format(Locale.ENGLISH, decrypt(58, 15, '\u90dc').intern(), threadName);
        }
        catch(Exception e)
        {
            CaughtExceptionManager.handleException(e);
            decrypt(73, 19, '\0').intern();
            return String.format(Locale.ENGLISH, decrypt(58, 15, '\u90dc').intern(), threadName);
        }
    }

    @Override
    public int currentLevel() {
        return mCurrentLevel;
    }

    // The logging methods below only build the caller tag; nothing is written.

    @Override
    public void d(String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= DEBUG) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void e(String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ERROR) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void e(Throwable throwable) {
        if (mIsEnabled && mCurrentLevel <= ERROR) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ERROR) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void error(String message, Object... args) {
        // setLevel keeps the level within VERBOSE to ASSERT, so this only rejects a higher value
        // that a subclass writes into the field directly.
        if (!mIsEnabled || mCurrentLevel > ASSERT)
            return;

        String tag = buildCallerTag()
                + decrypt(0, 3, '\0').intern()
                + String.format(Locale.US, message, args);
        try {
            // A null receiver means the looked-up method has to be static; it receives the tag,
            // the combined text and a null third argument.
            errorMethod.invoke(null, mTag != null ? mTag : defaultTag, tag,
                    null);
        } catch (Throwable th) {
            CaughtExceptionManager.handleException(th);
            th.getMessage();
        }
    }

    @Override
    public String getLogLine() {
        try {
            // A stack shorter than five frames throws ArrayIndexOutOfBoundsException, which is
            // caught, so the method returns an empty string. A missing file name is concatenated
            // as "null".
            StackTraceElement trace = Thread.currentThread().getStackTrace()[4];
            String fileName = trace.getFileName();
            int line = trace.getLineNumber();

            return decrypt(3, 1, '\ufe78').intern() + fileName + decrypt(4, 1, '\ub842').intern() + line + decrypt(5, 1, '\u5ca7').intern();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            e.getMessage();
        }

        return "";
    }

    @Override
    public void i(String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= INFO) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void s(String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ASSERT) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void setTag(String tag) {
        this.mTag = tag;
    }

    @Override
    public void user(String message, Object... args) {
        if (!mIsEnabled || mCurrentLevel > ASSERT)
            return;

        String tag = buildCallerTag()
                + decrypt(0, 3, '\0').intern()
                + String.format(Locale.US, message, args);
        try {
            userMethod.invoke(null, mTag != null ? mTag : defaultTag, tag,
                    null);
        } catch (Throwable th) {
            CaughtExceptionManager.handleException(th);
            th.getMessage();
        }
    }

    @Override
    public void v(String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= VERBOSE) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void w(String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= WARN) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    @Override
    public void x(String message, Object... args) {
        if (mIsEnabled && mCurrentLevel <= ASSERT) {
            buildCallerTag();
            decrypt(0, 3, '\0').intern();
        }
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Generics are erased, so the cast does no check and the throwable is thrown unchanged.
        // The return type lets callers write throw rethrow(...), which tells the compiler that the
        // path ends there.
        throw (T) thrown;
    }
}
