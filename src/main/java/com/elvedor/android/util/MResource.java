package com.elvedor.android.util;

import android.content.Context;

/** Looks up a resource of the app by type and name. */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
