/*
 * Stand-in for com.nabinbhandari.android:permissions, which no registry serves: the callback that
 * Permissions.check answers.
 */
package com.nabinbhandari.android.permissions;

import android.content.Context;

import java.util.ArrayList;

public abstract class PermissionHandler {

    public abstract void onGranted();

    public abstract void onDenied(Context context, ArrayList<String> deniedPermissions);
}
