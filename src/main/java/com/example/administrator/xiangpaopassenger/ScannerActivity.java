/*
 * QR scanner that returns the first decoded text. The camera runs only between onResume and
 * onPause. handleResult puts the text under "text", sets RESULT_OK and closes. Leaving by the back
 * view returns RESULT_CANCELED instead.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 扫描二维码,把扫到的文字以"text"返回给CouponsActivity
 */
@ContentView(R.layout.activity_scanner)
public class ScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    @ViewInject(R.id.zxv_scanner)
    private ZXingScannerView zxv_scanner;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is set again on every resume, before the camera starts, so each decode
        // reaches handleResult.
        zxv_scanner.setResultHandler(this);
        zxv_scanner.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again
        // when the screen returns.
        zxv_scanner.stopCamera();
    }

    //扫描成功
    @Override
    public void handleResult(Result result) {
        Intent intent = new Intent();
        // The raw decoded text is passed back unchanged; the caller interprets it.
        intent.putExtra("text", result.getText());
        setResult(RESULT_OK, intent);
        // Only one result is returned, because the screen closes right after sending it.
        finish();
    }

    @Event(value = R.id.scanner_back, type = View.OnClickListener.class)
    private void press(View view) {
        switch (view.getId()) {
            case R.id.scanner_back:
                finish();
                break;
        }
    }
}
