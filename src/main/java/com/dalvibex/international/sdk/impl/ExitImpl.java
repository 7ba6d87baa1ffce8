/*
 * Shows an exit confirmation dialog and reports a confirmed exit to the caller's callback, which
 * is held in the lazily created singleton.
 */
package com.dalvibex.international.sdk.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalvibex.international.sdk.callback.ExitCallback;
import com.dalvibex.international.sdk.utils.ResourceUtil;

public class ExitImpl {

    private static ExitImpl instance;
    ExitCallback fqExitCallback;

    private ExitImpl(){}

    public static ExitImpl getInstance() {

        if (instance==null) {
            synchronized (ExitImpl.class) {
                if (instance == null) {
                    instance = new ExitImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Each call replaces the stored callback, so only the latest caller is told. Confirming calls
     * onSuccess. Cancel, the back key or a touch outside the cancelable dialog only close it, with
     * no callback.
     */
    public void exit(Activity activity, ExitCallback exitCallback) {
        fqExitCallback = exitCallback ;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(ResourceUtil.getResStr("wan_tips_exit"));
        builder.setPositiveButton(ResourceUtil.getResStr("wan_tips_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exitSuccess();
            }
        });
        builder.setNegativeButton(ResourceUtil.getResStr("wan_tips_cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * The callback passed to exit must be non-null, since it is called here without a check.
     */
    private void exitSuccess() {
        fqExitCallback.onSuccess();
    }

}
