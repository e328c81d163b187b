/*
 * Turns log buffering on and off from two broadcast actions. The start action sets status to 1 so
 * buffering printers hold their lines; the end action sets it to 2 and flushes every LogPool
 * printer; other actions are ignored.
 */
package com.meltavex.mobile.android.log4tester;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LogStatusReceiver extends BroadcastReceiver
{
    /**
     * Starts at 2, so printers write immediately until a start broadcast arrives.
     */
    public static int status = 2;
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (intent.getAction().equals("com.meltavex.mobile.logstatus.start")) {
            LogStatusReceiver.status = 1;
        } else {
            if(!intent.getAction().equals("com.meltavex.mobile.logstatus.end")){
                return;
            }
            LogStatusReceiver.status = 2;
        }
        if(LogStatusReceiver.status == 2){
            LogPool.flushAll();
        }
    }
}
