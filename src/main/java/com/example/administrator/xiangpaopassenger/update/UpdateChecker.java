/*
 * Asks a server whether a newer app version exists and, if so, shows a message dialog, without
 * downloading anything. The caller creates it with a Context, sets the URL with setCheckUrl, and
 * then calls checkForUpdates. The reply is handled in the xUtils callback, which compares the
 * server's versionCode with the installed one from PackageManager and calls showDialog only when
 * the server's is larger.
 */
package com.example.administrator.xiangpaopassenger.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 检查新版本，有新版本时弹框提示（不下载）
 */
public class UpdateChecker {
    /**
     * Used both to look up the installed version and as the dialog's owner, so it needs to be a
     * context that can show a dialog, such as an Activity.
     */
    private Context context;
    private String checkUrl;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public void checkForUpdates() {
        // Without a prior call to setCheckUrl nothing is sent.
        if (checkUrl == null) {
            return;
        }
        RequestParams params = new RequestParams(checkUrl);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject result = new JSONObject(s);
                    // Any other msg, an error or a cancelled request ends without a prompt.
                    if (result.getString("msg").equals("200")) {
                        // getJSONObject and getInt throw JSONException when the key is missing,
                        // and the catch below stops the check silently.
                        JSONObject appVersion = result.getJSONObject("appVersion");
                        //服务器版本号大于本机版本号才提示
                        if (appVersion.getInt("versionCode") > getVersionCode()) {
                            // optString gives an empty string for a missing name or description,
                            // so the dialog still opens.
                            showDialog(appVersion.optString("versionName"), appVersion.optString("description"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //本机的版本号
    private int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 means any server versionCode above 0 counts as newer.
            return 0;
        }
    }

    private void showDialog(String versionName, String description) {
        // The null listener means the button only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + versionName + "\n" + description)
                .setPositiveButton("确定", null)
                .show();
    }
}
