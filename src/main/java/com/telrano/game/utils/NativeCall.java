/*
 * Bridges the Cocos2d-x JavaScript game layer and native Android services through JSON messages of
 * the form {"msg": name, "args": object}. Incoming messages enter through the static callNative,
 * which parses the text and dispatches on "msg" to a private handler on the shared singleton.
 * Handlers call SDKProxy, the audio managers, the screen recorder, intents or utilities, and many
 * send a reply with callJs or callJsSys, often from an asynchronous listener. Both send methods
 * post the script onto the GL thread, so replies may come from any thread. initNativeCall must run
 * before any message is handled, because every handler reads the stored activity.
 */
package com.telrano.game.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.grinning.gama.fsmj.R;
import com.jakewharton.processphoenix.ProcessPhoenix;
import com.telrano.game.activity.SplashActivity;
import com.telrano.game.audio.MusicMgr;
import com.telrano.game.audio.SoundMgr;
import com.telrano.game.receivers.BatteryChangeReceiver;
import com.telrano.game.recorder.ScreenRecorder;
import com.telrano.game.sdk.SDKProxy;
import com.telrano.game.sdkcommon.AdvertiseListener;
import com.telrano.game.sdkcommon.PushListener;
import com.telrano.game.sdkcommon.SDKBindAccListener;
import com.telrano.game.sdkcommon.SDKCallFuncListener;
import com.telrano.game.sdkcommon.SDKExitListener;
import com.telrano.game.sdkcommon.SDKLoginListener;
import com.telrano.game.sdkcommon.SDKPayListener;
import com.telrano.game.sdkcommon.SDKPayResult;
import com.telrano.game.sdkcommon.SDKReqProductInfoListener;
import com.telrano.game.sdkcommon.SDKShareListener;
import com.telrano.game.sdkcommon.SDKUser;
import com.telrano.game.sdkcommon.SDKVerifyFatigueListener;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton. The activity reference set by initNativeCall is the only state that
 * handlers share, and each reply is built and sent on its own.
 */
public class NativeCall {
    /**
     * Activity set by initNativeCall; used as the Context for SDK calls, intents, dialogs and
     * keepAlive, and as the target for GL-thread posts. Null until initNativeCall runs, so a
     * message handled earlier throws a NullPointerException, and callNative turns that into a
     * false result.
     */
    private AppActivity _mContext;
    private long _mLastPressBackTime = 0;

    /**
     * Created lazily by getInstance. Some dispatch cases read this field directly, which works
     * because getInstance has already created it by the time those cases run.
     */
    private static NativeCall _instance;
    private static String TAG = "NativeCall";

    /**
     * Synchronized so that two threads asking at the same moment cannot each create an instance
     * and end up with separate activity references.
     */
    public static synchronized NativeCall getInstance() {
        if (null == _instance) {
            _instance = new NativeCall();
        }
        return _instance;
    }

    /**
     * Must be called with the running activity before callNative, callJs or callJsSys is used.
     * Calling it again replaces the stored activity.
     */
    public void initNativeCall(AppActivity ctx) {
        _mContext = ctx;
    }

    /**
     * Sends msg to the JavaScript function cc.native.callJs. Backslashes are doubled before single
     * quotes are escaped; the reverse order would double the backslash added in front of each
     * quote. For example, {"t":"it's"} becomes cc.native.callJs('{"t":"it\'s"}');.
     */
    public void callJs(final String msg) {
        // Posted rather than run in place, because the JavaScript engine runs on the GL thread
        // while SDK callbacks and dialog clicks arrive on other threads.
        _mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // escape so the message stays inside the single-quoted JS string literal
                Cocos2dxJavascriptJavaBridge.evalString("cc.native.callJs('" + msg.replace("\\", "\\\\").replace("'", "\\'") + "');");
            }
        });
    }

    /**
     * Same escaping and GL-thread posting as callJs, but the message goes to cc.native.callJsSys.
     * Exit, logout, back-press and orientation-query replies take this path.
     */
    public void callJsSys(final String msg) {
        _mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // escape so the message stays inside the single-quoted JS string literal
                Cocos2dxJavascriptJavaBridge.evalString("cc.native.callJsSys('" + msg.replace("\\", "\\\\").replace("'", "\\'") + "');");
            }
        });
    }

    /**
     * Pushes a logout message with success true through the system channel without any request
     * from the game. Callers outside this class use it when a logout happens on the native side.
     */
    public void logoutPositive() {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", "logout");

            JSONObject args = new JSONObject();
            args.put("success", true);
            json.put("args", args);

            callJsSys(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Pushes the user's JSON under args.info as a reportUserInfo message with no request from the
     * game. A JSONException from toJson or put is logged, and nothing is sent.
     */
    public void reportUserInfo(SDKUser user) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", "reportUserInfo");

            JSONObject args = new JSONObject();
            args.put("info", user.toJson());
            json.put("args", args);
            callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Static entry point for every game-to-native message. It returns true when a known command
     * was dispatched without an exception escaping, and false for malformed JSON, an unknown
     * command or an uncaught exception. Because most handlers catch their own JSONException, a
     * handler that fails inside its own try block still yields true.
     */
    public static boolean callNative(String msg) {
        Logger.debug(TAG, "------->" + msg);

        try {
            // Throws JSONException when msg is not a JSON object. A null msg also fails, and the
            // broad catch below turns that into false.
            JSONObject json = new JSONObject(msg);
            String cmd = json.getString("msg");
            // args is required for every command, including those that ignore it. For example,
            // {"msg":"stopMusic"} without an args object throws here, returns false and never
            // stops the music.
            JSONObject args = json.getJSONObject("args");
            // String switch, so commands are matched exactly and are case-sensitive. Replies are
            // not guaranteed: some handlers send nothing, and asynchronous ones reply later from a
            // listener.
            switch (cmd) {
                case "onShowLoading":
                    getInstance()._handleOnShowLoading();
                    break;
                case "createNotify":
                    getInstance()._handleCreateNotify(args);
                    break;
                case "removeNotify":
                    getInstance()._handleRemoveNotify();
                    break;
                case "startRecord":
                    getInstance()._handleRecordScreen(true);
                    break;
                case "stopRecord":
                    getInstance()._handleRecordScreen(false);
                    break;
                case "saveToPhoto":
                    getInstance()._handleSaveRecordToPhoto();
                    break;
                case "shareVideo":
                    getInstance()._handleShareRecentVideo();
                    break;
                case "startPay":
                    getInstance()._handlePayment(args);
                    break;
                case "playSound":
                    getInstance()._handlePlaySound(args);
                    break;
                case "stopSound":
                    getInstance()._handleStopSound(args);
                    break;
                case "playMusic":
                    getInstance()._handlePlayMusic(args);
                    break;
                case "stopMusic":
                    getInstance()._handleStopMusic();
                    break;
                case "setMusicVolume":
                    getInstance()._handleSetMusicVolume(args);
                    break;
                case "releaseAllSound":
                    getInstance()._handleReleaseAllSound();
                    break;
                case "shareImage":
                    getInstance()._handleShareImage(args);
                    break;
                case "exitGame":
                    getInstance()._handleExitGame();
                    break;
                case "MS_GET_CONFIG":
                    getInstance()._handleGetGameConfig();
                    break;
                case "MS_SDK_STAT":
                    getInstance()._handleSdkStatistic(args);
                    break;
                case "MS_LOGIN":
                    getInstance()._handleLogin(args);
                    break;
                case "MS_LOGOUT":
                    // Logout, permission setup, achievement, ad-preload and motion commands call
                    // the SDK or sensor manager directly with no reply from this class.
                    SDKProxy.getInstance().logout(getInstance()._mContext);
                    break;
                case "initSdkPerm":
                    SDKProxy.getInstance().initSDKPermissions(getInstance()._mContext);
                    break;
                case "MS_ENTERGAME":
                case "MS_CREATEROLE":
                case "MS_LEVELUP":
                    // All three role events share one handler, which picks the SDK method by the
                    // command name.
                    getInstance()._handleUpdateUserInfo(cmd, args);
                    break;
                case "MS_PLATFORM_ACHI_DONE":
                    SDKProxy.getInstance().platformAchieveDone(_instance._mContext, args);
                    break;
                case "showGameCenterAchievement":
                    SDKProxy.getInstance().openPlatformAchieveView(_instance._mContext);
                    break;
                case "MS_SHARE_BY_ARGS":
                    // The reply goes out as "shareByParam", a name that differs from the incoming
                    // command, with only the success flag. The listener's own args object is not
                    // forwarded.
                    SDKProxy.getInstance().shareByParam(_instance._mContext, args, new SDKShareListener() {
                        @Override
                        public void onShareCompleted(boolean success, JSONObject args) {
                            super.onShareCompleted(success, args);
                            try{
                                JSONObject json = new JSONObject();
                                json.put("msg", "shareByParam");

                                JSONObject argsInner = new JSONObject();
                                argsInner.put("success", success);
                                json.put("args", argsInner);
                                String callBackMsg = json.toString();
                                Logger.debug(TAG, "share result: " +callBackMsg);
                                _instance.callJs(callBackMsg);
                            }catch (JSONException e) {
                                Logger.exception(TAG, e);
                            }
                        }
                    });
                    break;
                case "MS_SHARE_LINK":
                    getInstance()._handleShareLink(args);
                    break;
                case "MS_SHARE_APP_2_WX":
                    getInstance()._handleShareApp2Wechat(args);
                    break;
                case "MS_SHARE_MINIGAME_2_WX":
                    getInstance()._handleShareMiniProgram2Wechat(args);
                    break;
                case "MS_IS_AD_READY":
                    getInstance()._handleIsAdsReady(args);
                    break;
                case "MS_SHOW_RWD_AD":
                    getInstance()._handleShowRewardAds(args);
                    break;
                case "openUrl":
                    getInstance()._handleOpenUrl(args);
                    break;
                case "MS_GET_LOCALE":
                    getInstance()._handleLocale();
                    break;
                case "androidRequestProducts":
                    getInstance()._handleGetProductInfo(args);
                    break;
                case "MS_OPEN_APP_COMMENT":
                    getInstance()._handleOpenAppComment();
                    break;
                case "MS_INIT_AD":
                    SDKProxy.getInstance().preloadAdvertise(getInstance()._mContext, args);
                    break;
                case "MS_VIBRATE":
                    getInstance()._handleVibrate(args);
                    break;
                case "MS_PATCH":
                    getInstance()._handlePatch(args);
                    break;
                case "pushCid":
                    getInstance()._handlePushCid();
                    break;
                case "pushSilentTime":
                    getInstance()._handlePushSilentTime(args);
                    break;
                case "MS_TO_CLIPBOARD":
                    getInstance()._handleCopyToClipboard(args);
                    break;
                case "apkUpdate":
                    getInstance()._handleUpdateApk(args);
                    break;
                case "apkUpdateReady":
                    getInstance()._handleApkUpdateReady(args);
                    break;
                case "isTourist":
                    getInstance()._handleIsTourist();
                    break;
                case "bindAcc":
                    getInstance()._handleBindAcc(args);
                    break;
                case "startMotionListen":
                    SensorMgr.getInstance().startDeviceMotionListening();
                    break;
                case "stopMotionListen":
                    SensorMgr.getInstance().stopDeviceMotionListening();
                    break;
                case "verifyFatigue":
                    getInstance()._handleVerifyFatigue();
                    break;
                case "getBatteryInfo":
                    getInstance()._handleGetBatteryInfo();
                    break;
                case "openApp":
                    getInstance()._handleOpenApp(args);
                    break;
                case "openMail":
                    getInstance()._handleOpenMail(args);
                    break;
                case "MS_GET_ORI":
                    getInstance()._handleGetOrientation();
                    break;
                case "MS_SET_ORI":
                    getInstance()._handleSetOrientation(args);
                    break;
                case "MS_OPEN_TAP_MOMENT":
                case "MS_CLOSE_TAP_MOMENT":
                case "MS_GET_TAP_MOMENT_NOTIFY":
                    getInstance()._handleCallSDKFunc(cmd, args);
                    break;
                // Unknown command. No handler runs, and false tells the caller the message was not
                // handled.
                default:
                    return false;
            }
        } catch (JSONException e) {
            Logger.exception(TAG, e);
            return false;
        }catch (Exception e) {
            Logger.exception(TAG, e);
            return false;
        }

        // Only reached after a case has run and returned normally. Asynchronous work such as login
        // or payment may still be pending.
        return true;
    }

    private void _handleOnShowLoading() {
    }

    private void _handleCreateNotify(JSONObject args) {
    }

    private void _handleRemoveNotify() {
    }

    /**
     * Builds the configuration reply from the application's manifest meta-data, package info and
     * notch detection, and sends it synchronously as MS_GET_CONFIG. Any failure is logged, and no
     * reply is sent, so the game receives nothing rather than an error message.
     */
    private void _handleGetGameConfig() {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", "MS_GET_CONFIG");

            JSONObject args = new JSONObject();
            PackageManager pm = _mContext.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(_mContext.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for an absent key, and org.json's put with a null
            // value leaves the key out. A missing channel therefore drops "channel" from the reply
            // and also reaches getNativeFuncs as null.
            String channel = info.metaData.getString("channel");
            args.put("channel", channel);
            args.put("subChannel", info.metaData.getString("subChannel"));
            args.put("resPrefix", info.metaData.getString("resPrefix"));
            args.put("tdChannel", info.metaData.getString("tdChannelID"));
            args.put("nativeAdsType", info.metaData.getString("adsType"));
            args.put("packageName", this._mContext.getPackageName());
            args.put("versionCode", Util.getVersionCode(_mContext));
            args.put("versionName", Util.getVersionName(_mContext));
            // Bundle.getInt returns 0 when "splitVer" is absent or not an int, so the game cannot
            // tell a missing value from a real 0.
            args.put("splitResVer", info.metaData.getInt("splitVer"));

            // The margin keys are present only when a notch is detected, with a top of 48 and a
            // bottom of 0. Otherwise both keys are absent, not zero.
            if (Notch.hasNotchInMainAndroidPhone(_mContext)) {
                args.put("topMargin", 48);
                args.put("bottomMargin", 0);
            }

            // The list of supported native functions depends on the channel read above, so the
            // channel must be read first.
            args.put("supportFunc", GlobalConfig.getInstance().getNativeFuncs(_mContext, channel));
            json.put("args", args);

            String callBackMsg = json.toString();
            Logger.debug(TAG, "MS_GET_CONFIG: " + callBackMsg);
            getInstance().callJs(callBackMsg);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Starts an SDK login and replies later with "loginDone". On success the reply carries success
     * true plus the user's JSON. On failure it carries success false and the reason.
     */
    private void _handleLogin(JSONObject args) {
        SDKProxy.getInstance().login(_mContext, args, new SDKLoginListener() {
            @Override
            public void onLoginSuccess(SDKUser user) {
                super.onLoginSuccess(user);
                try{
                    PackageManager pm = _mContext.getPackageManager();
                    ApplicationInfo info = pm.getApplicationInfo(_mContext.getPackageName(), PackageManager.GET_META_DATA);
                    // The manifest channel ID is stored on the user before toJson, so it appears
                    // in the info sent to the game. An exception here, such as missing meta-data,
                    // is logged and no loginDone is sent for a successful login.
                    user.tdChannelID = info.metaData.getString("tdChannelID");

                    JSONObject json = new JSONObject();
                    json.put("msg", "loginDone");

                    JSONObject args = new JSONObject();
                    args.put("success", true);
                    args.put("info", user.toJson());
                    json.put("args", args);

                    String callBackMsg = json.toString();
                    Logger.debug(TAG, "login result: " +callBackMsg);
                    getInstance().callJs(callBackMsg);
                }catch (Exception e) {
                    Logger.exception(TAG, e);
                }
            }
            @Override
            public void onLoginFail(String reason) {
                super.onLoginFail(reason);
                try{
                    JSONObject json = new JSONObject();
                    json.put("msg", "loginDone");

                    JSONObject args = new JSONObject();
                    args.put("success", false);
                    args.put("reason", reason);
                    json.put("args", args);
                    String callBackMsg = json.toString();
                    Logger.debug(TAG, "login result: " +callBackMsg);
                    getInstance().callJs(callBackMsg);
                }catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
    }

    /**
     * All five fields are required. If any is missing, the JSONException is logged and the SDK is
     * never told about the event. callNative passes only the three commands checked here, so
     * exactly one branch runs.
     */
    private void _handleUpdateUserInfo(String action, JSONObject args) {
        try {
            String userId = args.getString("userId");
            String userName = args.getString("userName");
            int level = args.getInt("level");
            int serverId = args.getInt("serverId");
            String serverName = args.getString("serverName");

            if (action.equals("MS_ENTERGAME")) {
                SDKProxy.getInstance().onEnterGame(_mContext, userId, userName, level, serverId, serverName);
            } else if (action.equals("MS_CREATEROLE")) {
                SDKProxy.getInstance().onCreateRole(_mContext, userId, userName, level, serverId, serverName);
            } else if (action.equals("MS_LEVELUP")) {
                SDKProxy.getInstance().onLevelUp(_mContext, userId, userName, level, serverId, serverName);
            }
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleLocale() {
        try{
            String country = _mContext.getResources().getConfiguration().locale.getCountry();
            String language = _mContext.getResources().getConfiguration().locale.getLanguage();

            JSONObject json = new JSONObject();
            json.put("msg", "MS_GET_LOCALE");
            JSONObject args = new JSONObject();
            args.put("country", country);
            args.put("language", language);
            json.put("args", args);
            String callBackMsg = json.toString();
            Logger.debug(TAG, "locale: " + callBackMsg);
            getInstance().callJs(callBackMsg);
        }catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Starts an SDK payment and replies with "finishPay" from the listener. The full incoming args
     * object is also passed to the SDK so that it can read extra fields beyond the three parsed
     * here.
     */
    private void _handlePayment(JSONObject args) {
        try{
            String productId = args.getString("productId");
            int price = args.getInt("price");
            int count = args.getInt("count");

            // Set only after productId, price and count have parsed. A malformed request therefore
            // never turns keep-alive on and never needs it cleared.
            _mContext.keepAlive(true);
            // The inner "args" variables in the callbacks shadow this method's parameter. Each
            // callback builds a new reply object and does not modify the request.
            SDKProxy.getInstance().pay(_mContext, price, count, productId, args, new SDKPayListener() {
                @Override
                public void onPaySuccess(SDKPayResult result) {
                    super.onPaySuccess(result);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "finishPay");

                        JSONObject args =  new JSONObject();
                        args.put("success", true);
                        args.put("payResult", result.toJson());
                        json.put("args", args);

                        String callBackMsg = json.toString();
                        Logger.debug(TAG, "pay result: " +callBackMsg);
                        getInstance().callJs(callBackMsg);
                    } catch (JSONException e){
                        Logger.exception(TAG, e);
                    } finally {
                        _mContext.keepAlive(false);
                    }
                }

                @Override
                public void onPayFail(String message) {
                    super.onPayFail(message);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "finishPay");

                        JSONObject args =  new JSONObject();
                        args.put("success", false);
                        args.put("reason", message);
                        json.put("args", args);

                        String callBackMsg = json.toString();
                        Logger.debug(TAG, "pay result: " +callBackMsg);
                        getInstance().callJs(callBackMsg);
                    } catch (JSONException e){
                        Logger.exception(TAG, e);
                    } finally {
                        _mContext.keepAlive(false);
                    }
                }
            });
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * start true begins recording and replies "startRecordComplete" with the result. start false
     * stops recording without any reply. When no recorder instance exists, both calls do nothing
     * and the game gets no message.
     */
    private void _handleRecordScreen(boolean start) {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder != null) {
            if (start) {
                // The listener is an inner class of the recorder, so it is created through the
                // recorder instance itself.
                recorder.startRecord(recorder.new StartRecordListener(){
                    @Override
                    public void onComplete(boolean success) {
                        super.onComplete(success);
                        try{
                            JSONObject json = new JSONObject();
                            json.put("msg", "startRecordComplete");

                            JSONObject args = new JSONObject();
                            args.put("success", success);
                            json.put("args", args);
                            String callBackMsg = json.toString();
                            Logger.debug(TAG, "start record result: " + callBackMsg);
                            getInstance().callJs(callBackMsg);
                        }catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            } else {
                recorder.stopRecord();
            }
        }
    }

    private void _handleSaveRecordToPhoto() {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder != null) {
            recorder.saveToPhoto();
        }
    }

    /**
     * Shares the most recent recording. There is no reply to the game: a missing recorder does
     * nothing, a missing video shows a toast and returns, and a failed share shows a different
     * toast.
     */
    private void _handleShareRecentVideo() {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder != null) {
            Uri videoUri = recorder.getRecentVideoUri();
            if (videoUri == null) {
                Util.ToastShort(_mContext, R.string.record_not_support);
                return;
            }
            Logger.debug(TAG, videoUri.toString());
            SDKProxy.getInstance().shareVideo(_mContext, videoUri, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject args) {
                    // A successful share is silent, and the SDK's result object is not used.
                    if(!success) {
                        Util.ToastShort(_mContext, R.string.share_fail);
                    }
                }
            });
        }
    }

    /**
     * Requires both title and link. The reply "shareLinkComplete" carries only the success flag
     * and ignores the SDK's result object.
     */
    private void _handleShareLink(JSONObject args) {
        try{
            String title = args.getString("title");
            String link = args.getString("link");
            SDKProxy.getInstance().shareLink(_mContext, title, link, new SDKShareListener(){
                @Override
                public void onShareCompleted(boolean success, JSONObject ret) {
                    try{
                        JSONObject json = new JSONObject();
                        json.put("msg", "shareLinkComplete");
                        JSONObject args = new JSONObject();
                        args.put("success", success);
                        json.put("args", args);
                        getInstance().callJs(json.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        }catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Lets the SDK run its own exit flow and reports the outcome as "exitGame" through the system
     * channel. If the SDK reports that it did not handle the exit, the local confirmation dialog
     * below is shown instead.
     */
    private void _handleExitGame() {
        SDKProxy.getInstance().showExitDialog(_mContext, new SDKExitListener() {
            @Override
            public void onExitSuccess() {
                super.onExitSuccess();
                try{
                    JSONObject json = new JSONObject();
                    json.put("msg", "exitGame");
                    JSONObject args = new JSONObject();
                    args.put("success", true);
                    json.put("args", args);

                    callJsSys(json.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }

            @Override
            public void onExitFail() {
                super.onExitFail();
                try{
                    JSONObject json = new JSONObject();
                    json.put("msg", "exitGame");
                    JSONObject args = new JSONObject();
                    args.put("success", false);
                    json.put("args", args);

                    callJsSys(json.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }

            // This path sends nothing itself. A message is sent only if the user confirms in the
            // local dialog.
            @Override
            public void onExitWithoutSDKHandled() {
                super.onExitWithoutSDKHandled();
                showExitDialog();
            }
        });
    }

    /**
     * Shows a confirm/cancel dialog using the activity as its context. Confirm sends exitGame with
     * success true through the system channel, and cancel only closes the dialog, so the game
     * receives a message only on confirmation.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setPositiveButton(R.string.exit_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try{
                    JSONObject json = new JSONObject();
                    json.put("msg", "exitGame");
                    JSONObject args = new JSONObject();
                    args.put("success", true);
                    json.put("args", args);
                    callJsSys(json.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });

        // The empty listener still gives the dialog a cancel button. Pressing it dismisses the
        // dialog without any message to the game.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage(R.string.exit_dialog_hint);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Forwards a back press to the game as a bare onBackPressed message with no args key, sent
     * through the system channel.
     */
    public void onBackPressed() {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", "onBackPressed");
            callJsSys(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Requires "sound" and "volume". The volume is read as a double and narrowed to float. Nothing
     * is reported to the game on success or failure.
     */
    private void _handlePlayMusic(JSONObject args) {
        try {
            String filePath = args.getString("sound");
            float volume = (float) args.getDouble("volume");
            MusicMgr.getInstance().playMusic(_mContext, filePath, volume, true);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleStopMusic() {
        MusicMgr.getInstance().stopMusic();
    }

    /**
     * All three keys are required. "cache" must be a JSON boolean or a string that parses as one,
     * or the call is logged and skipped.
     */
    private void _handlePlaySound(JSONObject args) {
        try {
            String filePath = args.getString("sound");
            float volume = (float) args.getDouble("volume");
            boolean cache = args.getBoolean("cache");
            SoundMgr.getInstance().playSound(_mContext, filePath, volume, cache);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Stops the sound identified by the same "sound" path that was used to play it.
     */
    private void _handleStopSound(JSONObject args) {
        try {
            String filePath = args.getString("sound");
            SoundMgr.getInstance().stopSound(filePath);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Only the volume is changed. A missing or non-numeric volume is logged and leaves the current
     * volume as it is.
     */
    private void _handleSetMusicVolume(JSONObject args) {
        try {
            float volume = (float) args.getDouble("volume");
            MusicMgr.getInstance().setMusicVolume(volume);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Releases every sound held by the sound manager, with no reply to the game.
     */
    private void _handleReleaseAllSound() {
        SoundMgr.getInstance().releaseAllSound();
    }

    /**
     * Requires "message", "assetPath" and "shareType". The reply "shareImageComplete" carries only
     * the success flag.
     */
    private void _handleShareImage(JSONObject args) {
        try {
            String description = args.getString("message");
            String assetPath = args.getString("assetPath");
            int type = args.getInt("shareType");
            SDKProxy.getInstance().shareImage(_mContext, type, description, assetPath, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject args) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "shareImageComplete");
                        JSONObject arg = new JSONObject();
                        arg.put("success", success);
                        json.put("args", arg);
                        getInstance().callJs(json.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Requires title, description, url and scene; the scene integer is passed through unchanged as
     * the share type.
     */
    private void _handleShareApp2Wechat(JSONObject args) {
        try {
            String title = args.getString("title");
            String description = args.getString("description");
            String appUrl = args.getString("url");
            int type = args.getInt("scene");
            SDKProxy.getInstance().shareUrl(_mContext, type, title, description, appUrl, new SDKShareListener() {
                @Override
                public void onShareCompleted(boolean success, JSONObject args) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "shareApp2Wechat");
                        // The SDK's result object is forwarded unchanged as the reply args. If it
                        // is null, org.json omits the key, and the game gets a message with no
                        // args.
                        json.put("args", args);
                        getInstance().callJs(json.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * All seven keys are required. "query" is passed as the path argument and "imgAssetPath" as
     * the image. As with the URL share, the SDK's result is forwarded as args.
     */
    private void _handleShareMiniProgram2Wechat(JSONObject args) {
        try {
            String miniId = args.getString("miniProgramAppId");
            String path = args.getString("query");
            String title = args.getString("title");
            String description = args.getString("description");
            String appUrl = args.getString("url");
            String assetPath = args.getString("imgAssetPath");
            int type = args.getInt("scene");
            SDKProxy.getInstance().shareMiniProgram(_mContext, type, title, description, assetPath, miniId, appUrl, path,
                new SDKShareListener() {
                    @Override
                    public void onShareCompleted(boolean success, JSONObject args) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("msg", "shareMiniProgram2Wechat");
                            json.put("args", args);
                            getInstance().callJs(json.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Both "type" and a nested "param" object are required. There is no reply to the game.
     */
    private void _handleSdkStatistic(JSONObject args) {
        try {
            int type = args.getInt("type");
            JSONObject param = args.getJSONObject("param");
            SDKProxy.getInstance().statistic(_mContext, type, param);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Asks the SDK whether the ad placement named by "adsId" is ready, and replies "adsReady" with
     * the flag and the SDK's error code.
     */
    private void _handleIsAdsReady(JSONObject args) {
        try {
            String placementId = args.getString("adsId");
            SDKProxy.getInstance().isAdvertiseReady(placementId, new AdvertiseListener() {
                @Override
                public void onNotifyAdsIsReady(boolean isReady, int errcode) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "adsReady");
                        JSONObject args = new JSONObject();
                        args.put("success", isReady);
                        args.put("errcode", errcode);
                        json.put("args", args);
                        getInstance().callJs(json.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Shows a rewarded ad and replies "finishRwdAds" with whether the reward was completed.
     * Keep-alive is on while the ad plays and is turned off in the callback's finally block.
     */
    private void _handleShowRewardAds(JSONObject args) {
        try{
            String placementId = args.getString("adsId");
            // Set only after "adsId" parses, so a malformed request never leaves keep-alive on.
            _mContext.keepAlive(true);
            SDKProxy.getInstance().showRewardAds(placementId, new AdvertiseListener() {
                @Override
                public void onRewardAdvertiseFinish(boolean isRewardCompleted) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "finishRwdAds");
                        JSONObject args = new JSONObject();
                        args.put("success", isRewardCompleted);
                        json.put("args", args);
                        getInstance().callJs(json.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    } finally {
                        _mContext.keepAlive(false);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Opens the URL with the system's view action. Nothing is replied. If no app can open it, the
     * resulting runtime exception reaches callNative and the call returns false.
     */
    private void _handleOpenUrl(JSONObject args) {
        try{
            String url = args.getString("url");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK starts the viewer as a separate task rather than on top of the game's
            // activity stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this._mContext.startActivity(intent);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Requests product details for the "productIds" array and replies "androidGetProducts". On
     * success, info is an array holding each product's data array, and on failure there is only
     * success false.
     */
    private void _handleGetProductInfo(JSONObject args) {
        try {
            JSONArray pids = args.getJSONArray("productIds");
            // Copied into a final array so the listener can use it, and so that the reply follows
            // the order of the request.
            final String[] pidList = new String[pids.length()];
            for (int i = 0; i < pids.length(); i++) {
                pidList[i] = pids.getString(i);
            }
            SDKProxy.getInstance().requestProductInfo(_mContext, pidList, new SDKReqProductInfoListener() {
                @Override
                public void onGetProductInfoSuccess(JSONObject pidArgs) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "androidGetProducts");
                        JSONObject args = new JSONObject();
                        args.put("success", true);
                        JSONArray info = new JSONArray();
                        // IDs with no array in the SDK result are skipped, so indexes can shift.
                        // For example, a request for ["a","b","c"] where the result has arrays
                        // only for "a" and "c" gives info with 2 entries, a then c.
                        for (int i = 0; i < pidList.length; i++) {
                            JSONArray data = pidArgs.optJSONArray(pidList[i]);
                            if (data != null) {
                                info.put(data);
                            }
                        }
                        args.put("info", info);
                        json.put("args", args);
                        getInstance().callJs(json.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }

                @Override
                public void onGetProductInfoFail() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("msg", "androidGetProducts");
                        JSONObject args = new JSONObject();
                        args.put("success", false);
                        json.put("args", args);
                        getInstance().callJs(json.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Opens the platform's app review page through the SDK, with no reply to the game.
     */
    private void _handleOpenAppComment() {
        SDKProxy.getInstance().openPlatformComment(_mContext);
    }

    /**
     * "duration" is read as a long and passed straight to the vibration utility, with no reply to
     * the game.
     */
    private void _handleVibrate(JSONObject args) {
        try {
            long duration = args.getLong("duration");
            Util.vibrate(_mContext, duration);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Both "url" and "dir" are required. The download runs in PatchDownloader, and nothing is
     * replied from here.
     */
    private void _handlePatch(JSONObject args) {
        try {
            String url = args.getString("url");
            String dir = args.getString("dir");
            PatchDownloader.getInstance().downloadPatch(url, dir);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Fetches the push client ID asynchronously and replies "pushCid". The callback first moves to
     * the UI thread, and callJs then posts the script to the GL thread.
     */
    private void _handlePushCid() {
        SDKProxy.getInstance().getPushClientId(new PushListener() {
            @Override
            public void onGetPushClientId(final String cid) {
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("msg", "pushCid");
                            JSONObject args = new JSONObject();
                            args.put("cid", cid);
                            json.put("args", args);
                            getInstance().callJs(json.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads "begin" and the "duration" key as integers and passes them as the second and third
     * arguments. There is no reply to the game.
     */
    private void _handlePushSilentTime(JSONObject args) {
        try {
            int begin = args.getInt("begin");
            int end = args.getInt("duration");
            SDKProxy.getInstance().setPushSilentTime(_mContext, begin, end);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Copies synchronously and replies "MS_TO_CLIPBOARD" right away with whether the copy
     * succeeded.
     */
    private void _handleCopyToClipboard(JSONObject args) {
        try {
            String text = args.getString("text");
            boolean success = Util.copyToClipboard(_mContext, text);
            JSONObject json = new JSONObject();
            json.put("msg", "MS_TO_CLIPBOARD");
            JSONObject resp = new JSONObject();
            resp.put("success", success);
            json.put("args", resp);
            getInstance().callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Hands the APK URL to the installer with no reply. Progress and readiness are checked
     * separately with apkUpdateReady.
     */
    private void _handleUpdateApk(JSONObject args) {
        try {
            String apkUrl = args.getString("url");
            ApkInstaller.getInstance().installRemoteApk(apkUrl);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Asks the installer whether the APK for this URL is ready and replies "apkUpdateReady" with
     * isReady. A missing url is logged and gets no reply.
     */
    private void _handleApkUpdateReady(JSONObject args) {
        try {
            String apkUrl = args.getString("url");
            boolean isReady = ApkInstaller.getInstance().isReadyToInstall(apkUrl);
            JSONObject json = new JSONObject();
            json.put("msg", "apkUpdateReady");
            JSONObject resp = new JSONObject();
            resp.put("isReady", isReady);
            json.put("args", resp);
            getInstance().callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Synchronous query. The reply "isTourist" is sent right away with the SDK's flag.
     */
    private void _handleIsTourist() {
        try {
            boolean isTourist = SDKProxy.getInstance().isTourist(_mContext);
            JSONObject json = new JSONObject();
            json.put("msg", "isTourist");
            JSONObject resp = new JSONObject();
            resp.put("isTourist", isTourist);
            json.put("args", resp);
            Logger.debug(TAG, json.toString());
            getInstance().callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Starts account binding and replies "bindAccDone" with the success flag and the reason. The
     * request args are not passed to the SDK.
     */
    private void _handleBindAcc(JSONObject args) {
        SDKProxy.getInstance().bindAcc(_mContext, new SDKBindAccListener() {
            @Override
            public void onBindAccDone(boolean success, String reason, SDKUser user) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("msg", "bindAccDone");
                    JSONObject resp = new JSONObject();
                    resp.put("success", success);
                    resp.put("reason", reason);
                    // The account's JSON is added only when the SDK returns a user. A null reason
                    // is dropped by org.json, so a reply can carry only the success flag.
                    if (user != null) {
                        resp.put("acc", user.toJson());
                    }
                    json.put("args", resp);
                    getInstance().callJs(json.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
    }

    /**
     * Runs the SDK's fatigue check and replies "verifyFatigue". A completed check gives success
     * true with the SDK's result under "verify", and a cancel gives success false with no "verify"
     * key.
     */
    private void _handleVerifyFatigue() {
        SDKProxy.getInstance().verifyFatigue(_mContext, new SDKVerifyFatigueListener() {
            @Override
            public void onVerifyDone(final JSONObject result) {
                // Both callbacks move to the UI thread before building the reply. callJs then
                // posts the script onward to the GL thread.
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("msg", "verifyFatigue");
                            JSONObject resp = new JSONObject();
                            resp.put("success", true);
                            resp.put("verify", result);
                            json.put("args", resp);
                            getInstance().callJs(json.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }

            // A cancel is reported as its own reply rather than left unanswered, so the game is
            // not left waiting.
            @Override
            public void onVerifyCancel() {
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("msg", "verifyFatigue");
                            JSONObject resp = new JSONObject();
                            resp.put("success", false);
                            json.put("args", resp);
                            getInstance().callJs(json.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads the battery receiver's stored snapshot and replies "getBatteryInfo" right away. When
     * the receiver has no data yet, the reply is success false and carries no level or charging
     * keys.
     */
    private void _handleGetBatteryInfo() {
        try {
            JSONObject result = BatteryChangeReceiver.getBatteryInfo();
            JSONObject json = new JSONObject();
            json.put("msg", "getBatteryInfo");
            JSONObject resp = new JSONObject();
            // resp is attached before it is filled. JSONObject stores the reference, and toString
            // runs later, so the keys added below still appear in the reply.
            json.put("args", resp);
            // If the snapshot exists but lacks "level" or "charging", getDouble or getBoolean
            // throws, and no reply is sent at all.
            if (result != null) {
                resp.put("success", true);
                resp.put("level", result.getDouble("level"));
                resp.put("charging", result.getBoolean("charging"));
            } else {
                resp.put("success", false);
            }
            Log.d(TAG, json.toString());
            getInstance().callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Opens another app with a view intent built from "param" and limited to "packageName", then
     * replies "openApp" with whether the launch started. A missing key is logged before any launch
     * or reply.
     */
    private void _handleOpenApp(JSONObject args) {
        try {
            JSONObject json = new JSONObject();
            json.put("msg", "openApp");
            JSONObject resp = new JSONObject();
            // Attached before filling so that the success flag set in the try or catch below
            // appears in the reply built in finally.
            json.put("args", resp);
            String packageName = args.getString("packageName");
            String url = args.getString("param");

            // Any launch failure, such as no matching activity or the package not being installed,
            // is caught here and reported as success false, not passed up to callNative.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setPackage(packageName);
                _mContext.startActivity(intent);
                resp.put("success", true);
            } catch (Exception e) {
                resp.put("success", false);
            } finally {
                getInstance().callJs(json.toString());
            }
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Opens a mail composer for the single "mailTo" recipient, with no reply to the game.
     */
    private void _handleOpenMail(JSONObject args) {
        try {
            String recipient = args.getString("mailTo");
            String[] addresses = new String[]{recipient};
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The bare "mailto:" data limits the choice to mail apps, and the recipient is
            // supplied separately through EXTRA_EMAIL as a one-element array.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, addresses);
            _mContext.startActivity(intent);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Replies synchronously with the orientation type saved by an earlier MS_SET_ORI, through the
     * system channel. success is always true here, because reading the value cannot fail within
     * this method.
     */
    private void _handleGetOrientation() {
        int orientationType = Util.getSavedOrientationType(getInstance()._mContext);
        try {
            JSONObject json = new JSONObject();
            json.put("msg", "MS_GET_ORI");
            JSONObject resp = new JSONObject();
            resp.put("success", true);
            resp.put("orientation", orientationType);
            json.put("args", resp);
            // Sent as MS_GET_ORI through callJsSys, not callJs.
            getInstance().callJsSys(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Saves the requested orientation type, then restarts the whole process from SplashActivity
     * with ProcessPhoenix. No reply is sent. After the restart the game can read the saved value
     * back with MS_GET_ORI.
     */
    private void _handleSetOrientation(JSONObject args) {
        try {
            int orientation = args.getInt("orientation");
            Util.saveOrientationType(_mContext, orientation);

            // The restart is posted to the main looper 100 ms later rather than run inside
            // callNative, so this handler returns before the process is replaced.
            new Handler(_mContext.getMainLooper()).postDelayed(
                new Runnable() {
                    public void run() {
                        Intent in = new Intent(_mContext, SplashActivity.class);
                        ProcessPhoenix.triggerRebirth(_mContext, in);
                    }
                },
                100
            );
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Passes a generic command and its args straight to the SDK, then replies with a message whose
     * name is the command itself. For example, MS_OPEN_TAP_MOMENT is answered with an
     * MS_OPEN_TAP_MOMENT message.
     */
    private void _handleCallSDKFunc(final String name, final JSONObject args) {
        // The SDK call is made on the UI thread, whatever thread callNative ran on.
        AppActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKProxy.getInstance().callSDKFunc(name, args, new SDKCallFuncListener() {
                    @Override
                    public void callback(JSONObject result) {
                        try {
                            JSONObject json = new JSONObject();
                            json.put("msg", name);
                            // A null SDK result becomes args {"success": false}, so the game
                            // always receives an args object for these commands.
                            if (result != null) {
                                json.put("args", result);
                            } else {
                                JSONObject resp = new JSONObject();
                                resp.put("success", false);
                                json.put("args", resp);
                            }
                            Log.d(TAG, json.toString());
                            getInstance().callJs(json.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }
        });
    }
}
