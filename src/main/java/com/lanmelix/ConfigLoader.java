/*
 * Collects the entries of one nested sub-map of a configuration map. Each entry is tagged with the
 * caller's section name, stored, and handed to an optional listener as it is built. The list is
 * cleared at every call, so it holds only the latest call's entries, and a null map or missing
 * sub-map leaves it empty. Once read, the sub-map's key is removed from the caller's map, so a
 * repeated call on that map finds nothing.
 */
package com.lanmelix;

import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class ConfigLoader{

    private final ILogger logger = new Logger(getClass().getSimpleName());

    private static char[] cipherChars = {};

    private static long xorKey = -6209636754734517811L;

    private List<ConfigItem> entries = new ArrayList<ConfigItem>();
    private final ConfigListener listener;

    ConfigLoader(final ConfigListener configListener){
        listener = configListener;
    }

    /**
     * XORs each char from offset onward with i times the class-wide key and with the per-call char
     * key; length is clamped to the chars left after offset, and a negative result becomes zero.
     */
    private static String decryptString(int offset, int length, char xorKey) {
        length = Math.max(0, Math.min(length, cipherChars.length - offset));
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char)(cipherChars[offset + i] ^ i * ConfigLoader.xorKey ^ xorKey);
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    final void parseSection(final Map configMap, final String section)
    {
        entries.clear();
        decryptString(0, 39, '\0').intern();
        if(configMap == null)
        {
            return;
        } else 
        {
            decryptString(39, 49, '\0').intern();
            final Map selectedConfigMap = (Map)configMap.get(decryptString(88, 9, '\u3ce4').intern());
            if(selectedConfigMap != null)
            {
                decryptString(97, 42, '\u4af2').intern();
                Iterator iterator = selectedConfigMap.entrySet().iterator();
                while(iterator.hasNext()) 
                {
                    final Map.Entry entry = (Map.Entry)iterator.next();
                    // Keys and values are cast to String, so any other type throws
                    // ClassCastException partway through, after earlier entries were already
                    // stored and reported.
                    final ConfigEntry configEntry = new ConfigEntry(section, (String)entry.getKey(), (String)entry.getValue());
                    decryptString(139, 48, '\0').intern();
                    entries.add(configEntry);
                    if(listener != null)
                    {
                        listener.onConfigEntry(configEntry);
                    }
                }
                configMap.remove(decryptString(88, 9, '\u3ce4').intern());
            }
        }
    }
}
