/*
 * Drives WeChat through the OpenSDK in a fixed order. initApp stores the app id, createApi builds
 * and registers the SDK handle with the application context, and the reg methods store the
 * listener to tell next. Each public action builds an SDK request and hands it to send. Local
 * failures, such as WeChat not installed, sendReq refused or a share image not found, are answered
 * at once through answer. WeChat's own result arrives later through handleIntent and onResp.
 * answer picks the listener by command type and clears it before calling it, so each registration
 * receives at most one result.
 */
package com.telrano.sdks.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telrano.game.sdkcommon.SDKLoginListener;
import com.telrano.game.sdkcommon.SDKPayListener;
import com.telrano.game.sdkcommon.SDKPayResult;
import com.telrano.game.sdkcommon.SDKShareListener;
import com.telrano.game.sdkcommon.SDKUser;
import com.telrano.game.utils.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * WeChat login, pay and share over the OpenSDK. One listener of each kind waits for WeChat's
 * answer, which comes back through WXEntryBaseActivity; each is answered once, then cleared.
 */
public class WechatWrapper {
    private static final String TAG = "WechatWrapper";
    /**
     * Edge of the square thumbnail in pixels. A non-square image is stretched to fit.
     */
    private static final int THUMB_SIZE = 120;
    private static WechatWrapper _instance = null;
    private String _appId;
    /**
     * Application context from createApi, used to load share images. Null before createApi runs.
     */
    private Context _context;
    /**
     * Null until createApi, so send and handleIntent both need createApi to have run first.
     */
    private IWXAPI _api;
    private SDKLoginListener _loginListener;
    private SDKPayListener _payListener;
    private SDKShareListener _shareListener;

    public static synchronized WechatWrapper getInstance() {
        if (_instance == null) _instance = new WechatWrapper();
        return _instance;
    }

    /**
     * Must come before createApi, which passes this id to the SDK.
     */
    public void initApp(String appId) {
        _appId = appId;
    }

    public void createApi(Activity activity) {
        _context = activity.getApplicationContext();
        // The last argument turns on the SDK's signature check of the WeChat app.
        _api = WXAPIFactory.createWXAPI(_context, _appId, true);
        _api.registerApp(_appId);
    }

    public void regLoginListener(SDKLoginListener lsn) {
        _loginListener = lsn;
    }

    public void regPayListener(SDKPayListener lsn) {
        _payListener = lsn;
    }

    public void regShareListener(SDKShareListener lsn) {
        _shareListener = lsn;
    }

    public void login() {
        SendAuth.Req req = new SendAuth.Req();
        // On success WeChat returns a one-time auth code, which answer hands on as the user token.
        req.scope = "snsapi_userinfo";
        send(req);
    }

    public void pay(String partnerId, String prepayId, String packageValue, String nonceStr, String timeStamp, String sign) {
        PayReq req = new PayReq();
        // The app id comes from initApp. The other fields are passed through unchanged.
        req.appId = _appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        send(req);
    }

    public void shareImage(int scene, String description, String imgAssetPath) {
        Bitmap bmp = loadImage(imgAssetPath);
        if (bmp == null) {
            // Reported to the share listener as a failure, and no request reaches WeChat.
            answer(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, null, "分享图片不存在");
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        msg.description = description;
        // The thumbnail is a scaled copy, while the full-size bitmap goes in the image object.
        msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
        sendMessage(scene, msg);
    }

    public void shareUrl(int scene, String title, String description, String url) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = description;
        sendMessage(scene, msg);
    }

    public void shareMiniProgram(int scene, String title, String description, String imgAssetPath, String miniProgramId, String webpageUrl, String path) {
        Bitmap bmp = loadImage(imgAssetPath);
        if (bmp == null) {
            answer(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, null, "分享图片不存在");
            return;
        }
        WXMiniProgramObject mini = new WXMiniProgramObject();
        mini.webpageUrl = webpageUrl;
        // userName carries the mini-program id.
        mini.userName = miniProgramId;
        mini.path = path;
        WXMediaMessage msg = new WXMediaMessage(mini);
        msg.title = title;
        msg.description = description;
        msg.setThumbImage(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true));
        sendMessage(scene, msg);
    }

    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Uses _api directly, so createApi must have run. The SDK calls back into handler with the
        // parsed request or response.
        return _api.handleIntent(intent, handler);
    }

    /** WeChat's answer, handed over by WXEntryBaseActivity. */
    public void onResp(BaseResp resp) {
        Logger.debug(TAG, "resp type " + resp.getType() + ", errCode " + resp.errCode);
        // The reason is chosen in order: a user cancel gets a fixed text, otherwise WeChat's
        // errStr if present, otherwise a generic text. For example, errCode ERR_USER_CANCEL (-2)
        // ignores errStr entirely.
        String reason = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "用户取消"
                : resp.errStr != null ? resp.errStr : "微信返回错误";
        // Only ERR_OK passes the response on as success. Every other code becomes a failure with
        // the reason above.
        answer(resp.getType(), resp.errCode == BaseResp.ErrCode.ERR_OK ? resp : null, reason);
    }

    private void sendMessage(int scene, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.scene = scene;
        send(req);
    }

    private void send(BaseReq req) {
        // Checked first, so a device without WeChat fails immediately without calling sendReq.
        if (!_api.isWXAppInstalled()) {
            answer(req.getType(), null, "未安装微信");
        } else if (!_api.sendReq(req)) {
            answer(req.getType(), null, "调用微信失败");
        }
    }

    /** Answers the listener waiting for this command: ok is null on failure. */
    private void answer(int type, BaseResp ok, String reason) {
        // A type with no waiting listener is dropped silently, and so is any type other than auth,
        // pay and send-message.
        if (type == ConstantsAPI.COMMAND_SENDAUTH && _loginListener != null) {
            SDKLoginListener lsn = _loginListener;
            // Cleared before the callback, so a listener registered from inside the callback
            // survives, and a second answer for the same command finds nothing.
            _loginListener = null;
            if (ok != null) {
                SDKUser user = new SDKUser();
                // The auth code becomes the token, and the other user fields stay unset.
                user.token = ((SendAuth.Resp) ok).code;
                lsn.onLoginSuccess(user);
            } else {
                lsn.onLoginFail(reason);
            }
        } else if (type == ConstantsAPI.COMMAND_PAY_BY_WX && _payListener != null) {
            SDKPayListener lsn = _payListener;
            _payListener = null;
            if (ok != null) {
                // An empty result object, because nothing from the pay response is copied into it.
                lsn.onPaySuccess(new SDKPayResult());
            } else {
                lsn.onPayFail(reason);
            }
        } else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && _shareListener != null) {
            SDKShareListener lsn = _shareListener;
            _shareListener = null;
            // Only failures are logged. The reason itself is not passed to the share listener.
            if (ok == null) Logger.error(TAG, "share failed: " + reason);
            JSONObject ret = new JSONObject();
            try {
                // With a non-null key this put does not throw. The catch exists only because
                // JSONException is checked.
                ret.put("success", ok != null);
            } catch (JSONException e) {
                Logger.exception(TAG, e);
            }
            // The outcome goes both as the argument and inside the JSON object, for example
            // {"success":true}.
            lsn.onShareCompleted(ok != null, ret);
        }
    }

    /** A downloaded copy under files/tcg-remote-assets first, else the bundled asset. */
    private Bitmap loadImage(String path) {
        // Same folder PatchDownloader extracts into, so a patched image replaces the bundled one
        // with the same relative path.
        File file = new File(_context.getFilesDir(), "tcg-remote-assets/" + path);
        try (InputStream in = file.exists() ? new FileInputStream(file) : _context.getAssets().open(path)) {
            // decodeStream returns null for data it cannot decode, which the share methods treat
            // like a missing image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Logger.exception(TAG, e);
            // A missing asset throws here and becomes null, which the share methods report as a
            // share failure.
            return null;
        }
    }
}
