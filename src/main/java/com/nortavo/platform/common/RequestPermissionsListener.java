package com.nortavo.platform.common;

import android.content.Context;

/**
 * An ad SDK waiting for the phone-state permission prompt to be settled.
 */
public interface RequestPermissionsListener {
    /**
     * granted says whether the phone-state permission was given once the prompt settled.
     */
    void onPermissionsResult(Context context, boolean granted);
}
