/*
 * Gives the game one singleton entry point that checks arguments and SDK state before handing each
 * call to an implementation class or a third-party helper. Calls need an order: init must finish
 * and a UserCallback be set before login, and role upload, payment, friends and icon requests all
 * need a completed login. A null activity is only logged, most null callbacks show a toast, and
 * state errors go through the caller's callback where the method has one. The lifecycle hooks are
 * meant to be called from the matching game activity methods so the payment timer and helpers
 * start and stop with it.
 */
package com.dalvibex.international.sdk.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.applinks.AppLinkData;
import com.dalvibex.international.sdk.bean.PayInfo;
import com.dalvibex.international.sdk.bean.RoleInfo;
import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.callback.InitCallback;
import com.dalvibex.international.sdk.callback.PayCallback;
import com.dalvibex.international.sdk.callback.UserCallback;
import com.dalvibex.international.sdk.callback.UserIconCallback;
import com.dalvibex.international.sdk.floatview.FloatManager;
import com.dalvibex.international.sdk.http.WanRequestHelper;
import com.dalvibex.international.sdk.impl.ExitImpl;
import com.dalvibex.international.sdk.impl.InitImpl;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.impl.PayImpl;
import com.dalvibex.international.sdk.impl.RoleImpl;
import com.dalvibex.international.sdk.othersdk.AdjustHelper;
import com.dalvibex.international.sdk.othersdk.appsFly.AppsFlyHelper;
import com.dalvibex.international.sdk.othersdk.facebook.FacebookSdk;
import com.dalvibex.international.sdk.othersdk.firebase.FirebaseHelper;
import com.dalvibex.international.sdk.othersdk.googlepay.GoogleLoginHelper;
import com.dalvibex.international.sdk.othersdk.navercafe.NaverCafeHelper;
import com.dalvibex.international.sdk.othersdk.onestore.OneStorePayHelper;
import com.dalvibex.international.sdk.permission.PermissionHelper;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.SpUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

/**
 * game call it
 */
@SuppressWarnings("unused")
public class BaseGame {

	private static BaseGame instance;
	/**
	 * Kept from setUserCallback and reused by every later login; while it is null, login refuses
	 * to run.
	 */
	private UserCallback userCallback;

	protected BaseGame() {}

	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner one stops two threads that both saw null from each creating an instance.
	 */
	public static BaseGame getInstance() {
		if (instance == null) {
			synchronized (BaseGame.class) {
				if (instance == null) {
					instance = new BaseGame();
				}
			}
		}
		return instance;
	}

	/**
	 * Only validates arguments; InitImpl performs the initialization and reports through
	 * initCallback, and login later checks InitImpl.isInit.
	 */
	public void init(Activity activity, InitCallback initCallback) {
		if (activity == null) {
			LogUtil.e("init error : context is null");
			return;
		}
		if (initCallback == null) {
			ToastUtil.showShort("init error : initCallback is null");
			return;
		}
		InitImpl.getInstance().init(activity, initCallback);
	}

	/**
	 * 注册登录回调
	 */
	public void setUserCallback(UserCallback userCallback) {
		this.userCallback = userCallback;
	}

	public void login(Activity activity) {
		if (activity == null) {
			LogUtil.e("login error : context is null");
			return;
		}
		if (userCallback == null) {
			ToastUtil.showShort("login error : userCallback is null");
			return;
		}
		// Reported through the callback rather than a toast, since the callback is known to be
		// non-null by now.
		if (!InitImpl.isInit()) {
			userCallback.onLoginError("login error : can't login before sdk init");
			return;
		}
		LoginImpl.getInstance().login(activity, userCallback);
	}

	public void setRoleInfo(Activity activity, String eventType, RoleInfo roleInfo) {
		if (activity == null) {
			LogUtil.e("setRoleInfo error : context is null");
			return;
		}
		if (roleInfo == null) {
			ToastUtil.showShort("setRoleInfo error : RoleInfo is null");
			return;
		}
		// Login state is read from a field of the LoginImpl singleton, so this depends on the
		// login flow having set it.
		if (!LoginImpl.getInstance().hasLogin) {
			ToastUtil.showShort("setRoleInfo error : you haven't login");
			return;
		}
		RoleImpl.getInstance().upload(activity, eventType, roleInfo);
	}

	public void logout(Activity activity) {
		if (activity == null) {
			LogUtil.e("logout error : context is null");
			return;
		}
		// Signs out through GoogleLoginHelper first, then clears the SDK's own login state.
		GoogleLoginHelper.signOut();
		LoginImpl.getInstance().logout();
	}

	/**
	 * 支付
	 */
	public void pay(Activity activity, PayInfo payInfo, PayCallback callback) {
		if (activity == null) {
			LogUtil.e("pay error : context is null");
			return;
		}
		if (callback == null) {
			ToastUtil.showShort("pay error : payCallback is null");
			return;
		}
		// The callback check comes first so this login error can be delivered through it; a null
		// payInfo is only caught afterwards and shown as a toast.
		if (!LoginImpl.getInstance().hasLogin) {
			callback.onError("pay error : u can't pay before sdk login");
			return;
		}
		if (payInfo == null) {
			ToastUtil.showShort("pay error : payInfo is null");
			return;
		}
		// PayImpl is obtained with the activity, the same way the lifecycle hooks reach its timer.
		PayImpl.getInstance(activity).pay(payInfo, callback);
	}

	public void requestFacebookFriends(Activity activity) {
		if (activity == null) {
			LogUtil.e("FacebookFriends error : context is null");
			return;
		}
		if (!LoginImpl.getInstance().hasLogin) {
			LogUtil.e("FacebookFriends error : u can't pay before sdk login");
			return;
		}
		FacebookSdk.openFacebookFriendsView(activity);
	}

	/**
	 * @param event    cp 约定的事件
	 * @param eventMap cp 附加参数
	 */
	public void countFaceBookEvent(String event, Bundle eventMap) {
		LogUtil.i("***** cp facebook count  *****");
		LogUtil.i("event: " + event);
		FacebookSdk.eventCount(event, eventMap);
	}

	/**
	 * @param event    cp 约定的事件
	 * @param eventMap cp 附加参数
	 */
	public void countFirebaseEvent(String event, Bundle eventMap) {
		LogUtil.i("***** cp firebase count *****");
		LogUtil.i("event: " + event);
		FirebaseHelper.eventCount(event, eventMap);
	}

	/**
	 * @param adjustToken 约定的事件
	 * @param valueMap    cp 附加参数
	 */
	public void countAdjustEvent(String adjustToken, Bundle valueMap) {
		LogUtil.i("***** cp adjust count *****");
		LogUtil.i("adjustId: " + adjustToken);
		AdjustHelper.countEventWithParams(adjustToken, valueMap);
	}

	/**
	 * @param event    cp 约定的事件
	 * @param eventMap cp 附加参数
	 */
	public void countAppsFlyerEvent(String event, Bundle eventMap) {
		LogUtil.i("***** cp appsflyer count *****");
		// The Bundle is converted to a map because this helper takes a map, unlike the other three
		// counters, which take the Bundle directly.
		AppsFlyHelper.eventCount(event, JsonUtils.bundleToMap(eventMap));
	}

	public void exit(Activity activity, ExitCallback exitCallback) {
		if (activity == null) {
			LogUtil.e("exit error : context is null");
			return;
		}
		if (exitCallback == null) {
			ToastUtil.showShort("exit error : fqExitCallback is null");
			return;
		}
		ExitImpl.getInstance().exit(activity, exitCallback);
	}

	/**
	 * 进入naver社区
	 */
	public void openNaverHome(Activity activity) {
		// Needs only init, not login; the floating view is hidden before the community home opens.
		if (!InitImpl.isInit()) {
			LogUtil.e("hasn't been init!");
			return;
		}
		NaverCafeHelper.setFloatViewVisible(activity, false);
		NaverCafeHelper.startHome(activity);
	}

	public void getUserIcon(Activity activity, final UserIconCallback userIconCallback) {
		// The callback is checked first because every later failure, including the HTTP one, is
		// reported through it.
		if (userIconCallback == null) {
			LogUtil.e("userIconCallback is null!");
			return;
		}
		if (activity == null) {
			userIconCallback.onError("context is null");
			return;
		}
		if (!LoginImpl.getInstance().hasLogin) {
			userIconCallback.onError("can't get icon before sdk login");
			return;
		}
		// The user id comes from SpUtil, and the HTTP result or error is forwarded to the caller
		// unchanged.
		WanRequestHelper.getUserIcon(activity, SpUtil.getUserId(), new HttpCallback() {
			@Override
			public void onHttpSuccess(String data) {
				userIconCallback.onSuccess(data);
			}

			@Override
			public void onHttpError(String error) {
				userIconCallback.onError(error);
			}
		});
	}

	/*
	 * 在游戏activity对应的方法中，插入调用如下
	 */

	public void onCreate(Activity activity) {
		LogUtil.i("********** onCreate **********");
		// SHOW_PERMISSION defaults to true, so unless it was stored as false the permissions are
		// requested on every onCreate.
		boolean isShow = (boolean) SpUtil.get("SHOW_PERMISSION", true);
		LogUtil.i("splash ask permission: " + isShow);
		if (isShow) {
			LogUtil.i("onCreate ask permission");
			PermissionHelper.requestPermission(activity, PermissionHelper.REQUEST_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			// With SHOW_PERMISSION false, the first onCreate only stores onCreate_askPermission as
			// false and skips the request, and every later onCreate asks: first launch no prompt,
			// second launch prompt.
			boolean askPermission = (boolean) SpUtil.get("onCreate_askPermission", true);
			LogUtil.i("is first open: " + askPermission);
			if (askPermission) {
				SpUtil.put("onCreate_askPermission", false);
				LogUtil.i("set first open: false ");
			} else {
				LogUtil.i("onCreate ask permission");
				PermissionHelper.requestPermission(activity, PermissionHelper.REQUEST_READ_PHONE_STATE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
		}
		// 初始化deep link
		AppLinkData.fetchDeferredAppLinkData(activity,
				new AppLinkData.CompletionHandler() {
					// The deferred link data is not used here; the call only starts the fetch.
					@Override
					public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					}
				});
	}

	public void onRestart(Activity activity) {
		LogUtil.i("********** onRestart **********");
		// The payment timer restarts only for a logged-in user, pairing with the cancel in onStop.
		if (LoginImpl.getInstance().hasLogin) {
			PayImpl.getInstance(activity).startTimerTask();
		}
	}

	public void onStart(Activity activity) {
		LogUtil.i("********** onStart **********");
	}

	public void onPause(Activity activity) {
		LogUtil.i("********** onPause **********");
	}

	public void onStop(Activity activity) {
		LogUtil.i("********** onStop **********");
		// Cancelled on every stop, whether or not a login happened.
		PayImpl.getInstance(activity).cancelTimerTask();
	}

	public void onResume(Activity activity) {
		LogUtil.i("********** onResume **********");
	}

	public void onDestroy(Activity activity) {
		LogUtil.i("********** onDestroy **********");
		// Releases the float view, Google sign-in and the store connection, then clears cached
		// login and payment data.
		FloatManager.removeLogoFloatView();
		GoogleLoginHelper.destroy();
		OneStorePayHelper.disConnect();
		LoginImpl.getInstance().clearCache();
		PayImpl.getInstance(activity).clearCache();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.i("********** onActivityResult **********");
		// Only the store payment helper receives activity results here.
		OneStorePayHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * @deprecated         use countFaceBookEvent | countFirebaseEvent
	 */
	@Deprecated
	public void eventCount(String eventType, Bundle eventMap, String storeType) { }

}
