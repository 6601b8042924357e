package com.brivivia.supersdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

class BClosure7 implements Runnable {
    private final Context context;

    BClosure7(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        PayApi.prepareRestart();
        //兼容魅族
        if (Build.MANUFACTURER != null && Build.MANUFACTURER.contains("Meizu")
                && Build.MODEL != null && Build.MODEL.contains("M")) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            PendingIntent restartIntent = PendingIntent.getActivity(
                    context.getApplicationContext(), -1, intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent);
        } else {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
        Process.killProcess(Process.myPid());
    }
}
