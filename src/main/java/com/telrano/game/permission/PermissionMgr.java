/*
 * Creates permission request sessions with distinct request codes and routes the activity's
 * permission results back to the matching session. init must be called with the activity first,
 * since each session uses it for preferences and requests. Codes are 8964100 plus a running
 * counter, so the first session gets 8964101.
 */
package com.telrano.game.permission;

import android.app.Activity;
import android.util.SparseArray;

public class PermissionMgr {
    private Activity mContext;
    /**
     * Sessions are kept by request code and are never removed.
     */
    private SparseArray<PermissionSession> mSessions = new SparseArray<>();

    private static int REQUEST_CODE_BASE = 89641;
    private static int sIndex = 0;

    // 单例模式
    private static PermissionMgr _instance = null;
    public static synchronized PermissionMgr getInstance() {
        if(_instance == null)
            _instance = new PermissionMgr();

        return _instance;
    }

    public void init(Activity context)  {
        mContext = context;
    }

    public PermissionSession buildPermissionRequestSession(String[] permissions) {
        int request_code = REQUEST_CODE_BASE * 100 + (++sIndex);
        PermissionSession session = new PermissionSession(request_code, mContext);
        mSessions.put(session.getRequestCode(), session.setPermissions(permissions));

        return session;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result whose code this manager never issued is ignored.
        PermissionSession session = mSessions.get(requestCode);
        if(session == null)
            return;

        session.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
