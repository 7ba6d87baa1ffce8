/*
 * Base activity that calls JavaScript functions in a WebView, copies text to the clipboard and
 * looks up resource ids by name through ResourceUtil. callJsMethod joins its arguments with
 * commas, escapes them for a single-quoted JavaScript string and loads a javascript: URL on the UI
 * thread, so the page function receives one string rather than several. Subclasses must set
 * fq_webView before calling it, and context is set in onCreate.
 */
package com.dalvibex.international.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

public class BaseActivity extends FragmentActivity {

    /**
     * Set to this in onCreate and null before then.
     */
    protected FragmentActivity context;
    /**
     * Never assigned here; the posted Runnable dereferences it, so a subclass must set it first.
     */
    protected WebView fq_webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    protected int getLayoutId(String resourceName) {
        return ResourceUtil.getLayoutId(resourceName);
    }

    protected int getResId(String resourceName) {
        return ResourceUtil.getResId(resourceName);
    }

    /**
     * 调用h5的函数
     */
    public void callJsMethod(@NonNull final String methodName, String... params) {

        if (TextUtils.isEmpty(methodName)) {
            LogUtil.e("JsMethod is null!!!");
            return;
        }

        final StringBuilder paramsString = new StringBuilder();
        if (params != null) {
            int length = params.length;
            if (length > 0){
                for (int i = 0; i< length ; i++){
                    // Arguments "a" and "b" become "a,b", passed to the page as the single
                    // argument 'a,b'.
                    if (i == 0){
                        paramsString.append(params[i]);
                    }
                    else {
                        paramsString.append(",").append(params[i]);
                    }
                }
            }
        }

        // WebView calls must run on the UI thread, which lets callJsMethod be called from any
        // thread.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Example: method cb with argument it's produces javascript:cb('it\'s').
                String format = String.format("javascript:%s('%s')", methodName, escapeJsString(paramsString.toString()));
                fq_webView.loadUrl(format);
            }
        });

    }

    /**
     * 转义为js单引号字符串内容
     */
    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c < 0x20 || c == '"' || c == '%' || c == '<' || c == '>'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 复制内容到剪贴板
     */
    public void copy(String content) {

        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is fixed; only content is what gets pasted.
        ClipData clipData = ClipData.newPlainText("Label", content);

        // When clipboard is null, the else branch dereferences it.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clipData);
        } else {
            clipboard.setText(content);
        }
        ToastUtil.showShort(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_copy")));

    }
}
