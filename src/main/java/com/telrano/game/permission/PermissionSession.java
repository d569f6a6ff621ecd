/*
 * Runs one runtime permission request for an activity and reports the outcome to a
 * PermissionListener. Callers chain setPermissions, optionally onPermission and setRationaleText,
 * and then start. start either answers at once or calls ActivityCompat.requestPermissions, and the
 * result must be forwarded through PermissionMgr to onRequestPermissionsResult. The preferences
 * file named after the package flags each permission still not granted after a request. On later
 * sessions setPermissions skips flagged permissions, and a flagged one still not granted yields a
 * denial through mRefused instead of being asked again. Below Android 6.0, start reports granted
 * without checking.
 */
package com.telrano.game.permission;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.telrano.game.utils.Logger;

import java.util.ArrayList;

public class PermissionSession {

    private String TAG = "Permission";

    private Activity mContext;
    private ArrayList<String> mPermissions;
    private int mRequestCode;
    private int mRationaleTextId;
    private PermissionListener mLsn;
    /**
     * Set when a skipped, previously flagged permission is still not granted; it forces a denied
     * outcome even when everything actually asked was granted.
     */
    private boolean mRefused = false;

    /**
     * PermissionMgr builds sessions this way, supplying a distinct code and the activity from
     * init.
     */
    public PermissionSession(int requestCode, Activity context) {
        mRequestCode = requestCode;
        mRationaleTextId = -1;
        mLsn = null;
        mContext = context;
        mPermissions = new ArrayList<>();
    }


    /**
     * Permissions flagged true in preferences by recPermission, as still not granted after an
     * earlier request, are dropped here and never asked again. One that is still not granted
     * makes the session report denied.
     */
    public PermissionSession setPermissions(String[] permissions) {
        // Only unflagged permissions are queued; an empty input array queues nothing and leaves
        // mRefused false.
        SharedPreferences prefs = mContext.getSharedPreferences(
                mContext.getPackageName(), Context.MODE_PRIVATE);

        for(String one: permissions) {
            if(prefs.getBoolean(one, false)) {
                // 已经提示过用户，被用户禁止了的
                mRefused |= ContextCompat.checkSelfPermission(mContext, one) != PackageManager.PERMISSION_GRANTED;
            } else {
                mPermissions.add(one);
            }
        }

        return this;
    }

    public PermissionSession onPermission(PermissionListener cb) {
        mLsn = cb;
        return this;
    }

    public PermissionSession setRationaleText(int text_id) {
        mRationaleTextId = text_id;
        return this;
    }

    public int getRequestCode() {  return mRequestCode; }

    /**
     * Both callbacks do nothing when no listener was set through onPermission.
     */
    public void onPermissionGranted() { if(mLsn != null) mLsn.onPermissionGranted(); }
    public void onPermissionDenied() { if(mLsn != null) mLsn.onPermissionDenied(); }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug(TAG, "onRequestPermissionsResult");
        // An interrupted request delivers empty arrays: nothing was answered, so nothing is recorded.
        if (grantResults.length == 0) {
            onPermissionDenied();
            return;
        }
        boolean all_granted = true;
        // deny counts the leading granted results, so it ends as the index of the first refusal;
        // for results granted, denied, granted it is 1.
        int deny = 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                all_granted = false;
                break;
            }
            deny++;
        }

        ///////////// 记录用户是否永久禁止了
        recPermission();
        ///////////

        if (!all_granted) {
            // recPermission above has already flagged every still-missing permission for all
            // outcomes; this branch only logs and sets refuse_perm.
            SharedPreferences sp = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE);

            Logger.debug(TAG, "onRequestPermissionsResult not all granted...");
            for(String one: permissions) {
                Logger.debug(TAG, String.format("   onRequestPermissionsResult %s", one));
            }

            for(int one: grantResults) {
                Logger.debug(TAG, String.format("   onRequestPermissionsResult %d", one));
            }

            // permissions[deny] is the first refused permission.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mContext, permissions[deny])) {
                if(sp.getBoolean("refuse_perm", false)) {
                    // 已经被禁止
                } else {

                }
            }

            ////////////记录用户已经提示过，是否被用户永久禁止了
            SharedPreferences.Editor edit = sp.edit();
            // refuse_perm is set to true after any request with a refusal, and nothing in this
            // class resets it.
            edit.putBoolean("refuse_perm", true);
            edit.apply();
            //////////////

            onPermissionDenied();
        } else if (mRefused) {
            // Everything asked was granted, but a permission skipped by setPermissions is still
            // missing.
            onPermissionDenied();
        } else {
            Logger.debug(TAG, "onRequestPermissionsResult all granted!");
            onPermissionGranted();
        }
    }

    /**
     * Checks both the platform grant and the app-op state through PermissionChecker, and either
     * one failing counts as not granted. An empty list returns true.
     */
    private boolean isAllPermissionsGranted() {
        if(mPermissions != null) {
            // 检查用户是否全部已经允许了
            for (String p : mPermissions) {
                Logger.debug(TAG, String.format("isAllPermissionsGranted check %s", p));
                if (ContextCompat.checkSelfPermission(mContext, p) != PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(mContext, p) != PermissionChecker.PERMISSION_GRANTED) {
                    Logger.debug(TAG, String.format("%s hasn't been granted yet", p));
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Writes true for each requested permission still not granted, so the next setPermissions
     * skips it; granted ones are not written.
     */
    private void recPermission() {
        if(mPermissions != null) {

            // 记录用户是否被永久禁止了
            SharedPreferences.Editor editor = mContext.getSharedPreferences(
                    mContext.getPackageName(), Context.MODE_PRIVATE).edit();

            for (String p : mPermissions) {
                Logger.debug(TAG, String.format("isAllPermissionsGranted check %s", p));
                if (ContextCompat.checkSelfPermission(mContext, p) != PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(mContext, p) != PermissionChecker.PERMISSION_GRANTED) {
                    Logger.debug(TAG, String.format("%s hasn't been granted yet", p));
                    editor.putBoolean(p, true);
                }
            }

            editor.apply();
        }
    }

    public void start() {
        // Build.VERSION.SDK_INT >= Build.VERSION_CODES.M 运行时权限申请只有在Android 6.0 以后才需要，之前是静态申请的
        if(mPermissions == null) {
            onPermissionDenied();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty list reports granted, unless setPermissions dropped one still not granted.
            if (isAllPermissionsGranted()) {
                Logger.debug(TAG, "permissions granted already");
                if (mRefused) onPermissionDenied(); else onPermissionGranted();
            } else {

                Logger.debug(TAG, "requesting permissions");

                if (mPermissions.size() > 0) {
                    // No listener call happens here; the outcome arrives later through
                    // onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(mContext, mPermissions.toArray(new String[0]), mRequestCode);
                }
            }
        } else {
            // Reported as granted without consulting mRefused or the permission list.
            onPermissionGranted();
        }
    }
}
