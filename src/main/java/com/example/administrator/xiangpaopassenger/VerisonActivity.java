/*
 * Shows the installed app's version name and closes when the back icon is tapped. onCreate injects
 * the views, asks the PackageManager for this package's info and puts its versionName in the text
 * view. press handles only the back icon, by finishing.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_verison)
public class VerisonActivity extends Activity {
    @ViewInject(R.id.verison_back)
    private ImageView verison_back;
    @ViewInject(R.id.tv_verison_name)
    private TextView tv_verison_name;
    private String versionName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // If the lookup throws NameNotFoundException, the stack trace is printed and the text view
        // keeps its layout text.
        try {
            versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;
            tv_verison_name.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Event(value = R.id.verison_back,type = View.OnClickListener.class)
    private void press(View view){
        switch (view.getId()){
            case R.id.verison_back:
                finish();
                break;
        }
    }
}
