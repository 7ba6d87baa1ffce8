/* Stand-in for the Facebook SDK's ShareDialog (stubs/): the real SDK is a sharing service that can't be had here. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;

/**
 * The Facebook share screen. show() starts it with startActivityForResult(intent with action
 * ACTION_SHARE, SHARE_REQUEST_CODE); the intent carries EXTRA_LINK (the content URL as a string),
 * EXTRA_QUOTE and EXTRA_HASHTAG, each only when set. The result must be forwarded from the
 * activity's onActivityResult to the CallbackManager, which hands results with
 * SHARE_REQUEST_CODE to the callback registered for that code (the latest registerCallback):
 * <ul>
 * <li>RESULT_OK: onSuccess(new Sharer.Result(EXTRA_POST_ID, may be absent)).</li>
 * <li>RESULT_OK with EXTRA_ERROR: onError(FacebookException(EXTRA_ERROR)).</li>
 * <li>RESULT_CANCELED: onCancel().</li>
 * <li>any other result code: onError.</li>
 * </ul>
 * A result reaches a dialog's callback only when that dialog started the share: the static
 * show(Activity, ShareContent) uses a fresh dialog, which registers no callback of its own.
 */
public class ShareDialog {

    public static final int SHARE_REQUEST_CODE = 0xFB02;

    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    /** Share intent extras. */
    public static final String EXTRA_LINK = "com.facebook.stub.extra.LINK";
    public static final String EXTRA_QUOTE = "com.facebook.stub.extra.QUOTE";
    public static final String EXTRA_HASHTAG = "com.facebook.stub.extra.HASHTAG";
    /** Result extras. */
    public static final String EXTRA_POST_ID = "com.facebook.stub.extra.POST_ID";
    public static final String EXTRA_ERROR = "com.facebook.stub.extra.ERROR";

    private final Activity activity;
    private boolean sharing;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Every kind of content the stand-in models (link, quote, hashtag) can be carried. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        // In this stub any non-null type gives true, while the SDK checks the type against the
        // share modes the device offers.
        return contentType != null;
    }

    public static void show(Activity activity, ShareContent shareContent) {
        new ShareDialog(activity).show(shareContent);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManagerImpl) callbackManager).registerCallback(SHARE_REQUEST_CODE,
                new CallbackManagerImpl.ResultHandler() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        if (!sharing) {
                            return;
                        }
                        sharing = false;
                        onShareResult(resultCode, data, callback);
                    }
                });
    }

    public void show(ShareContent shareContent) {
        if (shareContent == null) {
            throw new IllegalArgumentException("shareContent must not be null");
        }
        Intent intent = new Intent(ACTION_SHARE);
        if (shareContent.getContentUrl() != null) {
            intent.putExtra(EXTRA_LINK, shareContent.getContentUrl().toString());
        }
        if (shareContent.getShareHashtag() != null && shareContent.getShareHashtag().getHashtag() != null) {
            intent.putExtra(EXTRA_HASHTAG, shareContent.getShareHashtag().getHashtag());
        }
        if (shareContent instanceof ShareLinkContent && ((ShareLinkContent) shareContent).getQuote() != null) {
            intent.putExtra(EXTRA_QUOTE, ((ShareLinkContent) shareContent).getQuote());
        }
        sharing = true;
        // The SDK picks a web share dialog when the Facebook app is missing, while this stub
        // always starts this intent.
        activity.startActivityForResult(intent, SHARE_REQUEST_CODE);
    }

    private static void onShareResult(int resultCode, Intent data, FacebookCallback<Sharer.Result> callback) {
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected share result code: " + resultCode));
        } else if (data != null && !TextUtils.isEmpty(data.getStringExtra(EXTRA_ERROR))) {
            callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
        } else {
            callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra(EXTRA_POST_ID)));
        }
    }
}
