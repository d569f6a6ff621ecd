/*
 * Tests the game's WeChat login, pay and share flows under Robolectric, with no real WeChat
 * present. installWechat registers a package carrying the signature and metadata the OpenSDK
 * checks. Each test sends a JSON message through the inherited send, pops the intent the game
 * started, and replays an answer into the game's wxapi entry activity. The test then checks the
 * game's reply and the request extras the game sent. wechatAnswers needs an earlier send that
 * started an activity, because it reads that started intent.
 */
package com.telrano.sdks.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.telrano.game.GameTest;
import com.telrano.game.alpha.test.wxapi.WXEntryActivity;
import com.telrano.game.alpha.test.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.a.a;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPowerManager;

/** Login, pay, shares and WeChat's own requests: the test plays WeChat, installed the way the OpenSDK checks it. */
public class WechatTest extends GameTest {
    /**
     * One name serves as the installed package, the launch target checked in wechatAnswers and the
     * _mmessage_appPackage extra, so all three always agree.
     */
    private static final String WX = "com.tencent.mm";

    /** WeChat's package, signed with the certificate the SDK expects, with the metadata it reads. */
    private void installWechat() throws Exception {
        // Reads the certificate string from the SDK's own class, so the installed package carries
        // exactly the signature the SDK compares; setAccessible lets the static read succeed
        // whatever the field's access.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo wx = new PackageInfo();
        wx.packageName = WX;
        wx.signatures = new Signature[] {new Signature((String) cert.get(null))};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = WX;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", WX + ".PayUI");
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000000);
        // From here on, package manager lookups made by the app find WeChat; until then login
        // fails with the not-installed reason, as the first login below shows.
        shadowOf(app.getPackageManager()).installPackage(wx);
    }

    /** WeChat takes the request it was sent and opens the wxapi activity with its answer. */
    private Bundle wechatAnswers(Class<? extends Activity> entry, BaseResp resp) {
        // Pops the next started intent. It is null when nothing was started, so the package check
        // would throw.
        Intent req = shadowOf(app).getNextStartedActivity();
        assertEquals(WX, req.getComponent().getPackageName());
        Bundle answer = new Bundle();
        // Serialises the response into the extras the entry activity reads; a fresh response keeps
        // errCode 0, the success code.
        resp.toBundle(answer);
        assertTrue(wechatOpens(entry, answer));
        return req.getExtras();
    }

    /** WeChat opens a wxapi activity with what it carries; true when the activity closed. */
    private boolean wechatOpens(Class<? extends Activity> entry, Bundle extras) {
        // The content, version 1 and WX put below are the same three values handed to a.a, whose
        // result is sent as _mmessage_checksum.
        String content = "weixin://sendresp";
        Intent intent = new Intent(app, entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", WX).putExtra("_mmessage_checksum", a.a(content, 1, WX));
        // setup() takes the activity through create, start and resume, so isFinishing is true only
        // if the entry activity called finish() while handling this intent.
        return Robolectric.buildActivity(entry, intent).setup().get().isFinishing();
    }

    @Test
    public void wechatsOwnRequestLeavesNothingOverTheGame() throws Exception {
        installWechat();
        Bundle launch = new Bundle();
        // A request that WeChat starts on its own, with no earlier call from the game; the entry
        // activity must still close.
        new LaunchFromWX.Req().toBundle(launch);
        assertTrue(wechatOpens(WXEntryActivity.class, launch));
    }

    @Test
    public void loginAnswersWithTokenOrReason() throws Exception {
        String login = "{\"msg\":\"MS_LOGIN\",\"args\":{\"sdkType\":\"wechat\",\"noCache\":false}}";
        send(login);
        assertFalse(reply("loginDone").getBoolean("success"));
        assertEquals("未安装微信", reply("loginDone").getString("reason"));

        installWechat();
        send(login);
        SendAuth.Resp ok = new SendAuth.Resp();
        ok.code = "C0DE";
        // The code set on the response is what must reach the game as its token.
        Bundle req = wechatAnswers(WXEntryActivity.class, ok);
        assertEquals("snsapi_userinfo", req.getString("_wxapi_sendauth_req_scope"));
        JSONObject done = reply("loginDone");
        assertTrue(done.getBoolean("success"));
        JSONObject info = done.getJSONObject("info");
        assertEquals("C0DE", info.getString("token"));
        assertEquals("OpenWechat", info.getString("loginChannel"));
        assertEquals("TapTap", info.getString("tdChannelID"));

        // The third login; ERR_USER_CANCEL must come back as a failure reason rather than a token.
        send(login);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(WXEntryActivity.class, cancel);
        assertEquals("用户取消", reply("loginDone").getString("reason"));
        assertEquals(3, received().size());
    }

    @Test
    public void payFinishesWithPidAndReleasesWakeLock() throws Exception {
        installWechat();
        // channelOrderId is JSON nested inside a JSON string, so each quote is escaped twice:
        // Java's \\\" becomes \" in the message, and the outer parse turns that into a plain
        // quote.
        String order = "{\\\"partnerid\\\":\\\"p1\\\",\\\"prepayid\\\":\\\"wx42\\\",\\\"package\\\":\\\"Sign=WXPay\\\","
                + "\\\"noncestr\\\":\\\"n\\\",\\\"timestamp\\\":\\\"1700000000\\\",\\\"sign\\\":\\\"s\\\"}";
        send("{\"msg\":\"startPay\",\"args\":{\"productId\":\"gem6\",\"price\":6,\"count\":1,"
                + "\"channelOrderId\":\"" + order + "\",\"orderId\":\"o1\"}}");
        // The wake lock is held from the start of pay until the result, and must be released after
        // finishPay.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // A default PayResp has errCode 0 and counts as success; prepayid wx42 in the request
        // shows the nested order was parsed.
        Bundle req = wechatAnswers(WXPayEntryActivity.class, new PayResp());
        assertEquals("wx42", req.getString("_wxapi_payreq_prepayid"));
        JSONObject done = reply("finishPay");
        assertTrue(done.getBoolean("success"));
        assertEquals("gem6", done.getJSONObject("payResult").getString("pid"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // An empty order lacks every pay field, so no answer is replayed, and the wake lock must
        // not be left held.
        send("{\"msg\":\"startPay\",\"args\":{\"productId\":\"gem6\",\"price\":6,\"count\":1,"
                + "\"channelOrderId\":\"{}\",\"orderId\":\"o2\"}}");
        assertFalse(reply("finishPay").getBoolean("success"));
        assertEquals("订单格式错误", reply("finishPay").getString("reason"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void sharesReportWechatsOutcome() throws Exception {
        // The share looks up assetPath under this folder, so card.png written here is what the
        // messages below name.
        File dir = new File(app.getFilesDir(), "tcg-remote-assets");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "card.png"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        installWechat();

        send("{\"msg\":\"shareImage\",\"args\":{\"message\":\"hi\",\"assetPath\":\"card.png\",\"shareType\":1}}");
        Bundle req = wechatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp());
        // shareType 1 reaches WeChat unchanged as the scene.
        assertEquals(1, req.getInt("_wxapi_sendmessagetowx_req_scene"));
        assertTrue(reply("shareImageComplete").getBoolean("success"));

        send("{\"msg\":\"MS_SHARE_APP_2_WX\",\"args\":{\"title\":\"t\",\"description\":\"d\","
                + "\"url\":\"https://example.com\",\"scene\":0}}");
        SendMessageToWX.Resp refused = new SendMessageToWX.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_SENT_FAILED;
        wechatAnswers(WXEntryActivity.class, refused);
        assertFalse(reply("shareApp2Wechat").getBoolean("success"));

        String mini = "{\"msg\":\"MS_SHARE_MINIGAME_2_WX\",\"args\":{\"miniProgramAppId\":\"gh_1\",\"query\":\"p?a=1\","
                + "\"title\":\"t\",\"description\":\"d\",\"url\":\"https://example.com\",\"imgAssetPath\":\"%s\",\"scene\":0}}";
        send(String.format(mini, "card.png"));
        wechatAnswers(WXEntryActivity.class, new SendMessageToWX.Resp());
        assertTrue(reply("shareMiniProgram2Wechat").getBoolean("success"));

        // No file by this name exists, so the share fails before WeChat starts, and no answer is
        // replayed.
        send(String.format(mini, "missing.png"));
        assertFalse(reply("shareMiniProgram2Wechat").getBoolean("success"));
    }
}
