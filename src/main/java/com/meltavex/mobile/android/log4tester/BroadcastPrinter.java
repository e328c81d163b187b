/*
 * Printer that sends each log line as an Intent broadcast, using the action given to the
 * constructor and storing the line under the given extra name.
 */
package com.meltavex.mobile.android.log4tester;

import android.content.Intent;

import java.util.ArrayList;

public class BroadcastPrinter extends BaseLogPrinter
{
    private String action;
    
    private String extraName;
    
    public BroadcastPrinter(String action, String extraName){
        super ();
        this.action = action;
        this.extraName = extraName;
    }

    @Override
    public final void writeLog(String s)
    {
        final Intent intent = new Intent(this.action);
        intent.putExtra(this.extraName, s);
        // Uses LogPool's static context, which is null until LogPool.init runs.
        LogPool.sContext.sendBroadcast(intent);
    }

    @Override
    public final void writeBuffered(final ArrayList<String> data)
    {
    	// not implemented
    }
}
