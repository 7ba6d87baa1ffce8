/*
 * Sends JSON or raw-string HTTP requests on a worker pool and reports each outcome to an
 * HttpCallback on the main thread. post, pay and get check and shape the URL and body, then hand
 * them to sendRequest. sendRequest posts onStart and runs the connection on a
 * ThreadPoolProxyFactory thread. That thread attaches stored cookies, reads the whole response,
 * saves returned cookies and decodes the server's errno/data/msg envelope. Every callback goes
 * through one main-looper Handler, so a caller sees start, then success or error, then end. An
 * errno of 2 also schedules a token-invalid notice to LoginImpl.
 */
package com.dalvibex.international.sdk.http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.dalvibex.international.sdk.callback.HttpCallback;
import com.dalvibex.international.sdk.impl.LoginImpl;
import com.dalvibex.international.sdk.thread.ThreadPoolProxyFactory;
import com.dalvibex.international.sdk.utils.AppUtils;
import com.dalvibex.international.sdk.utils.DesTool;
import com.dalvibex.international.sdk.utils.JsonUtils;
import com.dalvibex.international.sdk.utils.LogUtil;
import com.dalvibex.international.sdk.utils.ResourceUtil;
import com.dalvibex.international.sdk.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WanRequest {
    private static WanRequest instance;
    private Handler handler = new Handler(Looper.getMainLooper());
    private final static String REQUEST_GET = "GET";
    private final static String REQUEST_POST = "POST";

    private WanRequest() {
    }

    public static WanRequest getInstance() {
        if (instance == null) {
            synchronized (WanRequest.class) {
                if (instance == null) {
                    instance = new WanRequest();
                }
            }
        }
        return instance;
    }

    /**
     * A null requestMap, or one that JsonUtils turns into an empty string, sends an empty body.
     * When needToken is true, DesTool.getSign of that exact body string is appended to the URL, so
     * the signed text and the written body match.
     */
    public void post(Activity activity,
                     final String url,
                     Map<String, Object> requestMap,
                     boolean needToken,
                     final HttpCallback callback) {
        if (TextUtils.isEmpty(url)) {
            onError(callback, "请求地址为空");
            return;
        }

        String request = "";
        if (requestMap != null) {
            request = JsonUtils.mapToJsonString(requestMap);
        }

        if (TextUtils.isEmpty(request)) {
            request = "";
        }
        String finalUrl = (needToken) ? url + DesTool.getSign(request) : url;

        sendRequest(activity, finalUrl, request, REQUEST_POST, callback);
    }

    /**
     * Sends request as the body unchanged, with no JSON conversion and no signing. The empty-url
     * check happens in sendRequest.
     */
    public void pay(Context context, final String url, String request, final HttpCallback callback) {
        sendRequest(context, url, request, REQUEST_POST, callback);
    }

    public void get(Activity activity, final String url, final HttpCallback callback) {
        // Unlike post, a null callback stops the request here, so a GET is never sent without a
        // receiver.
        if (callback == null) {
            LogUtil.i("请求支付回调为空！");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            onError(callback, "请求地址为空");
            return;
        }
        sendRequest(activity, url, "", REQUEST_GET, callback);
    }


    private void sendRequest(final Context context, final String url, final String request, final String method, final HttpCallback callback) {
        // onStart is posted from the caller's thread before the task is queued, so it reaches the
        // main-thread queue ahead of anything the worker posts.
        onStart(callback);

        final boolean isPost = REQUEST_POST.equals(method);
        // An empty url gets onStart and onError but no onEnd.
        if (TextUtils.isEmpty(url)) {
            onError(callback, "url is null");
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    URL requestUrl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) FirebasePerfUrlConnection.instrument(requestUrl.openConnection());

                    // Only POST sets the method explicitly. GET relies on HttpURLConnection's
                    // default method, and setDoOutput(false) means no body is opened.
                    if (isPost) {
                        conn.setRequestMethod(method);
                    }
                    conn.setRequestProperty("Charset", "UTF-8");
                    conn.setConnectTimeout(15 * 1000);// 设置连接超时时间
                    conn.setDoOutput(isPost);// 打开向服务端写数据开关
                    conn.setUseCaches(false);

                    String cookie = CookieUtil.getCookie(context, url);
                    conn.setRequestProperty("Cookie", cookie);

                    // 向服务器写数据
                    if (isPost) {
                        OutputStream output = conn.getOutputStream();
                        // getBytes() uses the platform default charset, which on Android is UTF-8,
                        // matching the Charset property set above.
                        byte[] postData = request.getBytes();// 得到请求的字符串
                        output.write(postData); // 把字符串转换字节数组写到服务端
                        output.flush();
                        output.close();
                    }

                    InputStream in = conn.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), 8192);
                    String line;
                    StringBuilder response = new StringBuilder();
                    while ((line = reader.readLine()) != null) {
                        response.append(line);
                    }
                    reader.close();
                    // Cookies are saved only after the body has been read in full. A status of 400
                    // or above makes getInputStream throw, so such responses save no cookies and
                    // end in the local error branch.
                    CookieUtil.setCookie(context, conn);

                    //处理返回结果
                    String result = response.toString();
                    if (TextUtils.isEmpty(result)) {
                        onError(callback, "data is null");
                    } else {
                        JSONObject json = new JSONObject(result);
                        // getInt and getString throw JSONException when a key is missing or
                        // mistyped. That lands in the catch as a local error rather than a server
                        // error.
                        int errno = json.getInt("errno");
                        if (errno == 1) {//1返回正常数据 2token失效 其他为server错误
                            result = json.getString("data");
                            if (TextUtils.isEmpty(result)) {
                                LogUtil.e("data is null");
                                onError(callback, "data is null");
                            } else {
                                Object jsonData = new JSONTokener(result).nextValue();
                                boolean isEmptyData = (jsonData instanceof JSONArray) && ((JSONArray) jsonData).length() == 0;
                                // An empty JSON array is swapped for an empty object: data "[]"
                                // becomes "{}", while "[1]" or any object passes on as received.
                                result = (isEmptyData) ? "{}" : result;//处理data为空的情况
                                onSuccess(callback, result);
                            }
                        } else if (errno == 2) {
                            onError(callback, "token invaild");
                            loginInvalid();
                        } else {
                            String errMsg = json.getString("msg");
                            errMsg = "server error：" + errMsg;
                            LogUtil.e(errMsg);
                            onError(callback, errMsg);
                        }
                    }
                } catch (Exception e) {
                    onError(callback, "local error:" + e.getMessage());
                }
                // Reached after success, every error branch and any caught exception, so each
                // request that passes the url check gets onEnd.
                onEnd(callback);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(task);
    }

    private void loginInvalid() {
        // Runs two seconds later on the main thread, so the toast and LoginImpl's token-invalid
        // state follow the onHttpError and onHttpEnd already posted without delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLong(AppUtils.getContext().getString(ResourceUtil.getResStr("wan_tips_login_in_vail")));
                LoginImpl.getInstance().setTokenInvalid();
            }
        }, 2000);
    }

    private void onStart(final HttpCallback callBack) {
        if (callBack == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpStart();
            }
        });
    }

    private void onSuccess(final HttpCallback callBack, final String data) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpSuccess(data);
            }
        });
    }

    private void onError(final HttpCallback callBack, final String errorMsg) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpError(errorMsg);
            }
        });
    }

    private void onEnd(final HttpCallback callBack) {
        if (callBack == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onHttpEnd();
            }
        });
    }
}
