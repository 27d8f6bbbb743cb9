/*
 * Keeps a process-wide set of job tags and turns it, together with per-feature switches in secure
 * preferences, into one string of allowed tags. addTagsFor grows the shared set, saveTags writes
 * it to preferences and resetTags empties it. getAllowedTags reloads the set from preferences when
 * it is empty, keeps only switched-on tags that are also in the set, then adds one tag chosen by
 * the default job API. Because the set is static, every instance and static call sees the same
 * tags.
 */
package com.lanmelix;

import android.content.Context;
import android.os.Build;

import com.lanmelix.com.evernote.android.job.util.JobApi;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.storage.ISharedPreferences;
import com.lanmelix.core.util.IContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

final class JobTags{

    private final ISharedPreferences prefs;
    /**
     * Read once at construction, so a permission granted later is not seen by this instance.
     */
    private final boolean permissionGranted;

    private static char[] cipherChars = {};

    private static long xorKey = 5859419198661746976L;

    /**
     * Shared by all instances; resetTags replaces it rather than clearing it, and getAllowedTags
     * may replace it with the stored copy.
     */
    private static Set<String> tags = new HashSet<String>();

    JobTags(final IContext context){
        this(context, openPreferences(context.getContext()));
    }

    private JobTags(final IContext context, final ISharedPreferences sharedPreferences){
        prefs = sharedPreferences;
        permissionGranted = SecurityChecks.hasPermissionGranted(context);
    }

    // Creates the secure utility before the secure preferences are opened.
    private static ISharedPreferences openPreferences(final Context context){
        new SecureUtility(decryptString(0, 23, '\uf2d8').intern());
        return JobScheduler.openSecurePreferences(context);
    }

    static void saveTags(final Context context){
        // Same order as openPreferences, then the current shared tags are stored as one joined
        // string under the key getAllowedTags reads back.
        new SecureUtility(decryptString(0, 23, '\uf2d8').intern());
        JobScheduler.openSecurePreferences(context).putString(decryptString(74, 24, '\ud538').intern(), joinTags(tags));
    }

    private static String decryptString(int offset, int length, char xorKey) {
        length = Math.max(0, Math.min(length, cipherChars.length - offset));
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char)(cipherChars[offset + i] ^ i * JobTags.xorKey ^ xorKey);
        }
        return new String(chars);
    }

    private static StringBuilder appendTo(final StringBuilder sb, String s)
    {
        if(sb.length() > 0)
            sb.append(decryptString(162, 1, '\0').intern());
        sb.append(s);
        return sb;
    }

    /**
     * The separator goes only between items, never before the first; order follows the iterator,
     * which for the HashSets passed here is unspecified, and an empty collection yields an empty
     * string.
     */
    private static String joinTags(final Collection<String> s)
    {        
        final StringBuilder sb = new StringBuilder();
        for (Iterator<String> iterator = s.iterator(); iterator.hasNext();)
            appendTo(sb, iterator.next());
        
        return sb.toString();
    }

    static void resetTags()
    {
        tags = new HashSet<String>();
    }

    /**
     * Maps the type to group 0 to 8 and, because the cases fall through, adds that group's tags
     * plus those of every later group: group 6 gives three tags, group 5 five, group 0 ten. An
     * unknown type leaves group at -1, matches no case and adds nothing; a null type throws
     * NullPointerException at the first equals.
     */
    static void addTagsFor(final String type)
    {
        final List<String> groupTags = new ArrayList<String>();
        int group = -1;
        if(type.equals(decryptString(23, 4, '\0').intern()))
            group = 0;
        else if(type.equals(decryptString(27, 4, '\u127d').intern()))
            group = 1;
        else if(type.equals(decryptString(31, 4, '\0').intern()))
            group = 2;
        else if(type.equals(decryptString(35, 4, '\u3fd0').intern()))
            group = 3;
        else if(type.equals(decryptString(39, 4, '\ufa15').intern()))
            group = 4;
        else if(type.equals(decryptString(43, 4, '\ud45d').intern()))
            group = 5;
        else if(type.equals(decryptString(47, 4, '\uba86').intern()))
            group = 6;
        else if(type.equals(decryptString(51, 4, '\0').intern()))
            group = 7;
        else if(type.equals(decryptString(55, 4, '\u9f4e').intern()))
            group = 8;
        switch(group)
        {
        case 0:
            groupTags.add(decryptString(59, 1, '\0').intern());
            /* fall through */
        case 1:
            groupTags.add(decryptString(60, 1, '\0').intern());
            /* fall through */
        case 2:
            groupTags.add(decryptString(61, 1, '\u8a97').intern());
            /* fall through */
        case 3:
            groupTags.add(decryptString(62, 1, '\ud52a').intern());
            /* fall through */
        case 4:
            groupTags.add(decryptString(63, 1, '\u0ead').intern());
            /* fall through */
        case 5:
            groupTags.add(decryptString(64, 2, '\u8392').intern());
            groupTags.add(decryptString(66, 2, '\ue84c').intern());
            /* fall through */
        case 6:
            groupTags.add(decryptString(68, 2, '\0').intern());
            /* fall through */
        case 7:
            groupTags.add(decryptString(70, 2, '\ue90a').intern());
            /* fall through */
        case 8:
            groupTags.add(decryptString(72, 2, '\u8d72').intern());
            break;
        }
        // Tags are only added to the shared set here, so repeated calls can only grow it.
        tags.addAll(groupTags);
    }

    final boolean isEnabled()
    {
        return prefs.getBoolean(decryptString(98, 4, '\ud5d0').intern(), Boolean.FALSE);
    }

    final String getAllowedTags(final Context context)
    {
        final Set<String> allowedTags = new HashSet<String>();
        // An empty shared set is refilled from the saved string; a blank stored value gives an
        // empty set, and split treats its separator as a regular expression.
        if(tags == null || tags.size() == 0)
        {
            final String value = prefs.getString(decryptString(74, 24, '\ud538').intern(), "").trim();
            tags = (value.length()==0) ? new HashSet<String>() : new HashSet<String>(Arrays.asList(value.split(decryptString(155, 7, '\0').intern())));
        }
        
        // Each check below adds one tag when its preference is true; a missing key takes the given
        // default, so some tags are on unless switched off and others off unless switched on.
        if(prefs.getBoolean(decryptString(102, 4, '\0').intern(), Boolean.TRUE))
        {
            allowedTags.add(decryptString(59, 1, '\0').intern());
        }

        // Below API 23 this tag also needs the permission checked at construction.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            if(permissionGranted && prefs.getBoolean(decryptString(106, 4, '\u5796').intern(), Boolean.TRUE))
            {
                allowedTags.add(decryptString(61, 1, '\u8a97').intern());
            }
        }

        if(prefs.getBoolean(decryptString(98, 4, '\ud5d0').intern(), Boolean.FALSE))
        {
            allowedTags.add(decryptString(60, 1, '\0').intern());
        }

        if(prefs.getBoolean(decryptString(110, 4, '\uf54e').intern(), Boolean.TRUE))
        {
            allowedTags.add(decryptString(62, 1, '\ud52a').intern());
        }

        // From API 23 on, the tag is added only when the key exists and holds true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(prefs.containsKey(decryptString(114, 3, '\0').intern()) && 
            prefs.getBoolean(decryptString(114, 3, '\0').intern(), Boolean.FALSE))
            {
                allowedTags.add(decryptString(63, 1, '\u0ead').intern());
            }
        }

        if(prefs.getBoolean(decryptString(43, 4, '\ud45d').intern(), Boolean.FALSE))
        {
            allowedTags.add(decryptString(64, 2, '\u8392').intern());
        }

        if(prefs.getBoolean(decryptString(117, 28, '\u7a20').intern(), Boolean.FALSE))
        {
            allowedTags.add(decryptString(66, 2, '\ue84c').intern());
        }

        if(prefs.getBoolean(decryptString(47, 4, '\uba86').intern(), Boolean.FALSE))
        {
            allowedTags.add(decryptString(68, 2, '\0').intern());
        }

        if(prefs.getBoolean(decryptString(145, 4, '\u1da5').intern(), Boolean.FALSE))
        {
            allowedTags.add(decryptString(70, 2, '\ue90a').intern());
        }

        if(prefs.getBoolean(decryptString(149, 3, '\0').intern(), Boolean.FALSE))
        {
            allowedTags.add(decryptString(72, 2, '\u8d72').intern());
        }

        // Switched-on tags absent from the shared set are dropped here.
        allowedTags.retainAll(tags);
        // The API tag is added after the intersection, so it is never filtered out; API values not
        // listed add nothing.
        switch (JobApi.getDefault(context))
        {
            case GCM:
                allowedTags.add(decryptString(152, 1, '\ub675').intern());
                break;
            case V_14:
            case V_19:
                allowedTags.add(decryptString(153, 1, '\0').intern());
                break;
            case V_21:
            case V_24:
                allowedTags.add(decryptString(154, 1, '\u3bb9').intern());
                break;
        }

        return joinTags(allowedTags);
    }

}
