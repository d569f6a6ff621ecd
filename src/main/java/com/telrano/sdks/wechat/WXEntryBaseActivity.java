package com.telrano.sdks.wechat;

import android.app.Activity;

// SKELETON: to be written
public class WXEntryBaseActivity extends Activity {
}
