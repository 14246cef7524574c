/*
 * Holds the arguments of a content query (context, uri, projection, selection, selection
 * arguments, sort order) as final fields and compares two such query descriptions field by field.
 * isEqual checks uri and context with equals, treats null and empty selection or sort order as the
 * same, and compares the two string arrays through arraysEqual, stopping at the first difference.
 */
package com.vivo.accessibility.lib.db;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FindInfo {
    @NonNull
    public final Context context;
    @NonNull
    public final Uri uri;
    @Nullable
    public final String[] projection;
    @Nullable
    public final String selection;
    @Nullable
    public final String[] selectionArgs;
    @Nullable
    public final String sortOrder;

    public FindInfo(@NonNull Context context, @NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        this.context = context;
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * Two null arrays are equal; a null and a non-null array are not, in either order. Otherwise
     * the lengths must match and each element of s must equal the one at the same index in f, e.g.
     * {"a","b"} vs {"a","b"} is true and {"a"} vs {"b"} is false.
     */
    public static boolean arraysEqual(String[] f, String[] s) {
        if (f == null && s == null) {
            return true;
        }
        if (f != null && s == null) {
            return false;
        }
        if (f != null) {
            if (f.length != s.length) {
                return false;
            }
            for (int i = 0; i < s.length; i++) {
                if (!s[i].equals(f[i])) {
                    return false;
                }
                if (i == s.length - 1) {
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Ignores this object and compares its two arguments, which must be non-null and carry
     * non-null uri and context.
     */
    public boolean isEqual(FindInfo info, FindInfo info1) {
        final Uri fUri = info.uri;
        final Uri sUri = info1.uri;
        if (!fUri.equals(sUri)) {
            return false;
        }

        final Context fContext = info.context;
        final Context sContext = info1.context;
        if (!fContext.equals(sContext)) {
            return false;
        }

        final String fSelection = info.selection;
        final String sSelection = info1.selection;
        // Passes when both selections are null or empty, so null matches "", or when they are
        // equal non-empty strings; the sort order check below uses the same rule.
        if ((TextUtils.isEmpty(fSelection) && TextUtils.isEmpty(sSelection))
                || (!TextUtils.isEmpty(fSelection) && fSelection.equals(sSelection))) {
        } else {
            return false;
        }

        final String fSortOrder = info.sortOrder;
        final String sSortOrder = info1.sortOrder;
        if ((TextUtils.isEmpty(fSortOrder) && TextUtils.isEmpty(sSortOrder))
                || (!TextUtils.isEmpty(fSortOrder) && fSortOrder.equals(sSortOrder))) {
        } else {
            return false;
        }

        if (!arraysEqual(info.projection, info1.projection)) {
            return false;
        }

        return arraysEqual(info.selectionArgs, info1.selectionArgs);
    }
}
