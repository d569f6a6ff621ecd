package com.telrano.sdks.wechat;

import android.app.Activity;

import com.telrano.game.sdkcommon.SDKLoginListener;
import com.telrano.game.sdkcommon.SDKPayListener;
import com.telrano.game.sdkcommon.SDKShareListener;

// SKELETON: to be written
public class WechatWrapper {
    private static WechatWrapper _instance = null;
    public static synchronized WechatWrapper getInstance() {
        if (_instance == null) _instance = new WechatWrapper();
        return _instance;
    }
    public void initApp(String appId) {}
    public void createApi(Activity activity) {}
    public void regLoginListener(SDKLoginListener lsn) {}
    public void regPayListener(SDKPayListener lsn) {}
    public void regShareListener(SDKShareListener lsn) {}
    public void login() {}
    public void pay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {}
    public void shareImage(int scene, String description, String imgAssetPath) {}
    public void shareUrl(int scene, String title, String description, String url) {}
    public void shareMiniProgram(int scene, String title, String description, String imgAssetPath, String miniProgramId, String webpageUrl, String path) {}
}
