/*
 * Shows a server page in a WebView at MyApplication.url plus the "url" extra. A plain
 * WebViewClient keeps any link the user follows inside this view. The header text is replaced with
 * each page's title as it arrives.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.administrator.xiangpaopassenger.application.MyApplication;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 网页:公告内容、用户协议、计费规则等,地址是服务器地址加"url"
 */
@ContentView(R.layout.activity_noticeweb)
public class NoticeWebActivity extends Activity {
    @ViewInject(R.id.tv_noticeweb_title)
    private TextView tv_noticeweb_title;
    @ViewInject(R.id.wv_noticeweb)
    private WebView wv_noticeweb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //链接在本页打开
        wv_noticeweb.setWebViewClient(new WebViewClient());
        //标题用网页的标题
        wv_noticeweb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Runs again for each page loaded in place, so the header follows the page
                // currently shown.
                tv_noticeweb_title.setText(title);
            }
        });
        // If the extra is missing, string concatenation appends the text "null" to the server
        // address.
        wv_noticeweb.loadUrl(MyApplication.url + getIntent().getStringExtra("url"));
    }

    /**
     * Closes the screen at once; back does not step through the WebView's history.
     */
    @Event(value = R.id.noticeweb_back, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.noticeweb_back:
                finish();
                break;
        }
    }
}
