/*
 * Resolves resource ids at run time by name and type through Resources.getIdentifier in the
 * context's own package, so SDK code can use the layouts, ids and other resources the host app
 * ships. Each public method fixes the type string and passes the name through.
 */
package com.nortavo.platform.common;

import android.content.Context;

/**
 * Finds the SDK's resources by name in the host app's package; 0 when there is none.
 */
public final class ResourceUtil {

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when nothing matches, and callers get that 0 unchanged. The
        // lookup is done by name on every call.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }
}
