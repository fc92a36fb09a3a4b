package com.example.administrator.xiangpaopassenger.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.example.administrator.xiangpaopassenger.application.MyApplication;

import cn.jpush.android.api.JPushInterface;

/**
 * Takes JPush's custom messages and, while MainActivity is in the foreground, relays them to its
 * MessageReceiver as the broadcast com.example.jpushdemo.MESSAGE_RECEIVED_ACTION with the extras
 * message and extras.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null || !JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            return;
        }
        //自定义消息，转发给主界面
        String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        if (MyApplication.isForeground) {
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            msgIntent.putExtra("extras", extras);
            context.sendBroadcast(msgIntent);
        }
    }
}
