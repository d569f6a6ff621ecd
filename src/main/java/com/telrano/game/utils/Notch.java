/*
 * Checks several vendor-specific notch indicators in turn and reports a notch as soon as one says
 * so. Each check goes through reflection or a package-manager feature flag, so on devices without
 * those classes, properties or features the check yields false instead of failing.
 */
package com.telrano.game.utils;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Asks the major vendors' own notch flags; false where none answers.
 */
public class Notch {
    public static boolean hasNotchInMainAndroidPhone(Context ctx) {
        // Short-circuits left to right, so a later check runs only when every earlier one reported
        // false.
        return hasNotchHuawei(ctx) || hasNotchXiaomi() || hasNotchOppo(ctx) || hasNotchVivo(ctx);
    }

    private static boolean hasNotchHuawei(Context ctx) {
        try {
            Class<?> cls = ctx.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The static method is invoked with the class as receiver, which reflection ignores
            // for static methods. Any failure, including a missing class or a null result, counts
            // as no notch.
            return (Boolean) cls.getMethod("hasNotchInScreen").invoke(cls);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasNotchXiaomi() {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method getInt = cls.getMethod("getInt", String.class, int.class);
            // Reads the system property with a default of 0, so an unset property means no notch.
            // Only exactly 1 counts.
            return (Integer) getInt.invoke(cls, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasNotchOppo(Context ctx) {
        // No reflection is needed here, because an absent feature simply reports false.
        return ctx.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    private static boolean hasNotchVivo(Context ctx) {
        try {
            Class<?> cls = ctx.getClassLoader().loadClass("android.util.FtFeature");
            // 0x20: the screen has a notch
            return (Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(cls, 0x20);
        } catch (Exception e) {
            return false;
        }
    }
}
