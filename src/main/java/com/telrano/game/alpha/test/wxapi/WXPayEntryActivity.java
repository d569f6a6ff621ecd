/*
 * Declares an empty activity whose behaviour all comes from WXEntryBaseActivity.
 */
package com.telrano.game.alpha.test.wxapi;

import com.telrano.sdks.wechat.WXEntryBaseActivity;

public class WXPayEntryActivity extends WXEntryBaseActivity {
}
