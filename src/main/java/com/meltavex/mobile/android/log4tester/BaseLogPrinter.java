/*
 * Base for Printer sinks that either write each line at once or, when a subclass opts into
 * buffering and LogStatusReceiver.status equals 1, collect lines in a list. flushBuffer then hands
 * the whole list to writeBuffered and empties it.
 */
package com.meltavex.mobile.android.log4tester;

import android.util.Printer;

import java.util.ArrayList;

public abstract class BaseLogPrinter implements Printer
{
    final ArrayList<String> buffer = new ArrayList<String>();

    protected boolean isBuffered()
    {
        return false;
    }

    public abstract void writeLog(final String s);
    public abstract void writeBuffered(final ArrayList<String> data);

    public final void flushBuffer()
    {
        // The list is cleared right after writeBuffered returns, so writeBuffered must finish
        // using it before returning.
        writeBuffered(this.buffer);
        this.buffer.clear();
    }

    @Override
    public final void println(String s)
    {
        if (!this.isBuffered() || LogStatusReceiver.status != 1)
        {
            this.writeLog(s);
            return;
        }
        this.buffer.add(s);
    }
}
