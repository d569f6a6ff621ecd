/*
 * Connects the game's common SDK interface to login, payment, sharing and analytics wrappers
 * configured from manifest meta-data. init starts WechatWrapper, TapTapWrapper and Tracking only
 * when their meta-data key is present, and hasTracking records the last so statistic can skip it.
 * Login, pay and share each register a listener on the matching singleton wrapper before starting
 * the action, and results return through that listener. callSDKFunc handles three moment functions
 * itself and passes any other name to SDKImplBase.
 */
package com.telrano.sdks.grinning;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.reyun.tracking.sdk.Tracking;
import com.telrano.game.sdkcommon.ISDKImpl;
import com.telrano.game.sdkcommon.PushListener;
import com.telrano.game.sdkcommon.SDKCallFuncListener;
import com.telrano.game.sdkcommon.SDKConst;
import com.telrano.game.sdkcommon.SDKImplBase;
import com.telrano.game.sdkcommon.SDKInitListener;
import com.telrano.game.sdkcommon.SDKLoginListener;
import com.telrano.game.sdkcommon.SDKPayListener;
import com.telrano.game.sdkcommon.SDKPayResult;
import com.telrano.game.sdkcommon.SDKShareListener;
import com.telrano.game.sdkcommon.SDKUser;
import com.telrano.sdks.talkingdata.TD;
import com.telrano.sdks.taptap.TapMomentListener;
import com.telrano.sdks.taptap.TapTapWrapper;
import com.telrano.sdks.wechat.WechatWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKImpl extends SDKImplBase implements ISDKImpl {
	private String TAG = "OpenewSdk";
	private String _pushCid = null;
	private PushListener _pushListener = null;
	/**
	 * True only after init started Tracking; gates every Tracking call in statistic.
	 */
	private boolean hasTracking = false;

	public SDKImpl() {
		
	}

	@Override
	public void onAppCreate(Application app) {

	}

	@Override
	public void init(Activity activity, SDKInitListener initListener) {
		boolean rc = true;
		String str;

		// Only NameNotFoundException leads to onInitFail; an absent or empty key leaves that
		// service unset while init still succeeds.
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);

			str = appInfo.metaData.getString("WXAPPID");
			if (str != null && !str.isEmpty()) {
				WechatWrapper.getInstance().initApp(str);
				WechatWrapper.getInstance().createApi(activity);
			}

			str = appInfo.metaData.getString("TAP_CLIENT_ID");
			if (str != null && !str.isEmpty()) {
				TapTapWrapper.getInstance().init(activity, str);
			}

			str = appInfo.metaData.getString("REN_YUN_APPKEY");
			if(str != null && !str.isEmpty()) {
				Tracking.setDebugMode(false);
				Tracking.initWithKeyAndChannelId(activity.getApplication(), str, "_default_");
				hasTracking = true;
			}

			// Called whatever the keys; each value is null when its meta-data entry is missing.
			TD.init(activity, appInfo.metaData.getString("TD_APP_ID"), appInfo.metaData.getString("TD_CHANNEL_ID"));
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			rc = false;
		}

		if (rc) {
			initListener.onInitSuccess();
		} else {
			initListener.onInitFail();
		}
	}

	@Override
	public void login(Activity activity, Object param, final SDKLoginListener loginListener) {
		// Defaults for absent keys: a JSONException keeps what was read before it, so a present
		// sdkType without noCache logs in with noCache false.
		String sdkType = "wechat";
		boolean noCache = false;
		try {
			JSONObject par = (JSONObject)param;
			sdkType = par.getString("sdkType");
			noCache = par.getBoolean("noCache");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Any sdkType other than these two returns without calling loginListener.
		if (sdkType.equals("wechat")) {
			WechatWrapper.getInstance().regLoginListener(new SDKLoginListener() {
				@Override
				public void onLoginSuccess(SDKUser user) {
					// Success is forwarded after loginChannel is overwritten with this channel's
					// label.
					user.loginChannel = "OpenWechat";
					loginListener.onLoginSuccess(user);
				}

				@Override
				public void onLoginFail(String msg) {
					loginListener.onLoginFail(msg);
				}
			});
			WechatWrapper.getInstance().login();
		} else if (sdkType.equals("taptap")) {
			// Without a client id at init the wrapper stays uninitialized, so login fails at once
			// without registering a listener.
			if (!TapTapWrapper.getInstance().initialized) {
				loginListener.onLoginFail("TapTap参数错误");
				return;
			}

			TapTapWrapper.getInstance().regLoginListener(new SDKLoginListener() {
				@Override
				public void onLoginSuccess(SDKUser user) {
					user.loginChannel = "TapTap";
					loginListener.onLoginSuccess(user);
				}

				@Override
				public void onLoginFail(String msg) {
					loginListener.onLoginFail(msg);
				}
			});

			// Final copy for the Runnable; the login is posted to the UI thread and may start
			// after this method returns.
			final boolean _noCache = noCache;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TapTapWrapper.getInstance().login(_noCache);
				}
			});
		}
	}

	@Override
	public void logout(Activity activity) {
		// TapTap logout runs only when init configured it, but _logoutLsn is notified in every
		// case.
		if (TapTapWrapper.getInstance().initialized) {
			TapTapWrapper.getInstance().logout();
		}

		_logoutLsn.onLogoutDone();
	}

	@Override
	public void pay(Activity activity, int price, int count,
			final String productId, JSONObject payment, final SDKPayListener payListener) {
		try {
			// channelOrderId holds a JSON string with six signing fields; any missing field, or a
			// missing orderId, throws before a listener is registered and ends in onPayFail.
			String channelOrderId = payment.getString("channelOrderId");
			JSONObject dict = new JSONObject(channelOrderId);
			String partnerId = dict.getString("partnerid");
			String prepayId = dict.getString("prepayid");
			String packageValue = dict.getString("package");
			String nonceStr = dict.getString("noncestr");
			String timeStamp = dict.getString("timestamp");
			String sign = dict.getString("sign");
			// Value unused; the call only requires orderId to be present.
			payment.getString("orderId");

			WechatWrapper.getInstance().regPayListener(new SDKPayListener() {
				@Override
				public void onPaySuccess(SDKPayResult result) {
					// The wrapper's result is replaced by a new one carrying only pid = productId.
					SDKPayResult r = new SDKPayResult();
					r.pid = productId;
					payListener.onPaySuccess(r);
				}

				@Override
				public void onPayFail(String msg) {
					payListener.onPayFail(msg);
				}
			});
			WechatWrapper.getInstance()
					.pay(partnerId, prepayId, packageValue, nonceStr, timeStamp,
							sign);
		} catch (JSONException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
			payListener.onPayFail("订单格式错误");
		}
	}

	@Override
	public void shareImage(Activity activity, int scene, String description,
						   String imgAssetPath, SDKShareListener shareListener) {
		// Listener registered before the share call so the outcome reaches it; the next two
		// methods follow the same order.
		WechatWrapper.getInstance().regShareListener(shareListener);
		WechatWrapper.getInstance().shareImage(scene, description, imgAssetPath);
	}

	@Override
	public void shareUrl(Activity activity, int scene, String title,
						 String description, String url, SDKShareListener shareListener) {
		WechatWrapper.getInstance().regShareListener(shareListener);
		WechatWrapper.getInstance().shareUrl(scene, title, description, url);
	}

	@Override
	public void shareMiniProgram(Activity activity, int scene, String title, String description, String imgAssetPath, String miniProgramId, String webpageUrl, String path, SDKShareListener shareListener) {
		WechatWrapper.getInstance().regShareListener(shareListener);
		WechatWrapper.getInstance().shareMiniProgram(scene, title, description, imgAssetPath, miniProgramId, webpageUrl, path);
	}

	@Override
	public void getPushClientId(PushListener listener) {
		// A cached id is delivered at once; otherwise the listener is kept, and a later call
		// replaces it.
		if (_pushCid != null) {
			listener.onGetPushClientId(_pushCid);
		} else {
			_pushListener = listener;
		}
	}

	@Override
	public void setPushSilentTime(Activity activity, int beginHour, int beginMin) {}

	@Override
	public void onDestroy(Activity activity) {
		// Tracking.exitSdk runs even when hasTracking is false.
		_pushListener = null;
		Tracking.exitSdk();
	}
	
	@Override
	public String[] getRequestPermission() {
		// Fixed six permissions, whichever services init set up.
		return new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_NETWORK_STATE,
			Manifest.permission.ACCESS_WIFI_STATE, 
			Manifest.permission.READ_EXTERNAL_STORAGE, 
			Manifest.permission.WRITE_EXTERNAL_STORAGE, 
			Manifest.permission.INTERNET,
		};
	}

	@Override
	public int getPermissionRationaleText() {
		return R.string.sdk_rationale_hint;
	}

	@Override
	public void statistic(Activity activity, int event, JSONObject params) {
	    
	    // Each branch reads its keys first; a missing key logs and skips the whole event, TD call
	    // included. Unlisted events are ignored.
	    if (event == SDKConst.ACC_REGISTER) {  // 注册账号
	        try {
	            String acc = params.getString("accountId");
	            if(hasTracking) {
                    Tracking.setRegisterWithAccountID(acc);
                }
				TD.onRegister(acc);
	        } catch (JSONException e) {
	            Log.e(TAG, e.toString(), e);
	        }
	    } else if (event == SDKConst.ACC_LOGIN) {  // 登录成功
	        try {
	            String acc = params.getString("accountId");
	            if(hasTracking) {
                    Tracking.setLoginSuccessBusiness(acc);
                }
				TD.onLogin(acc, params);
	        } catch (JSONException e) {
	            Log.e(TAG, e.toString(), e);
	        }
	    } else if (event == SDKConst.PAY_SUCCESS) {    // 支付成功
	        try {
	            String orderId = params.getString("orderId");
	            String paymentType = params.getString("currency");
	            double currencyAmount = params.getDouble("amount");
	            if(hasTracking) {
					// Second argument is the fixed label "weixinpay", third the currency value;
					// the amount is narrowed from double to float.
					Tracking.setPayment(orderId, "weixinpay", paymentType, (float)currencyAmount);
				}
	        } catch (JSONException e) {
	            Log.e(TAG, e.toString(), e);
	        }
	    } else if (event == SDKConst.PASS_LEVEL) {

			// Level completion goes only to TD, never to Tracking.
			try {
				String acc = params.getString("accountId");
				String level = params.getString("levelId");
				TD.onPassLevel(acc, level);
			} catch (JSONException e) {
				Log.e(TAG, e.toString(), e);
			}
		}
	}

	@Override
	public void callSDKFunc(String funcName, JSONObject params, SDKCallFuncListener lsn) {
		if (funcName.equals("MS_OPEN_TAP_MOMENT")) {
			try {
				// A missing entryId answers null without opening anything.
				String entryId = params.getString("entryId");
				TapTapWrapper.getInstance().openMoment(entryId, new TapMomentListener() {
					@Override
					public void callback(int resultCode, String message) {
						try {
							JSONObject callback = new JSONObject();
							// Only result code 30000 reports success; any other code gives success
							// false.
							if (resultCode == 30000) {
								callback.put("success", true);
							} else {
								callback.put("success", false);
							}
							lsn.callback(callback);
						} catch (JSONException e) {
							lsn.callback(null);
						}
					}
				});
			} catch (JSONException e) {
				lsn.callback(null);
			}
		} else if (funcName.equals("MS_CLOSE_TAP_MOMENT")) {
			// Answers null whatever the result.
			TapTapWrapper.getInstance().closeMoment(new TapMomentListener() {
				@Override
				public void callback(int resultCode, String message) {
					lsn.callback(null);
				}
			});
		} else if (funcName.equals("MS_GET_TAP_MOMENT_NOTIFY")) {
			TapTapWrapper.getInstance().fetchMomentNotify(new TapMomentListener() {
				@Override
				public void callback(int resultCode, String message) {
					try {

						JSONObject callback = new JSONObject();
						// Only code 20000 reports success, returning the message string unchanged
						// as count.
						if (resultCode == 20000) {
							callback.put("success", true);
							callback.put("count", message);
						} else {
							callback.put("success", false);
						}
						lsn.callback(callback);
					} catch (JSONException e) {
						lsn.callback(null);
					}
				}
			});
		} else {
			// Unmatched names fall back to SDKImplBase.
			super.callSDKFunc(funcName, params, lsn);
		}
	}
}
