/*
 * Each constant owns one printer, and a static HandlerThread delivers every queued message to all
 * constants' printers in declaration order, so printing never runs on the caller's thread. log
 * posts the string to that thread, flushAll pushes each printer's buffer out, and init must store
 * the app context before the broadcast printer writes. getHeaderSize totals an HTTP message's
 * header bytes and logs each header.
 */
package com.meltavex.mobile.android.log4tester;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Environment;
import android.os.Message;

import com.meltavex.mobile.android.utils.AppInfo;

import org.apache.http.Header;
import org.apache.http.HttpMessage;

public enum LogPool
{
    FILE(new FilePrinter(Environment.getExternalStorageDirectory() + "/.renren_concept_log")), 
    BROADCAST(new BroadcastPrinter("com.meltavex.mobile.android.sniffer.read", "log"));
    
    public static Context sContext = null;
    /**
     * Started in the static block, so the thread is running once the enum class is initialised.
     */
    private static HandlerThread workerThread = new HandlerThread("log");
    private static Handler handler;
    
    BaseLogPrinter printer;
    
    LogPool(BaseLogPrinter printer){
        this.printer = printer;
    }

    static {
        workerThread.start();
        handler = new Handler(workerThread.getLooper()) {
            @Override
            public final void dispatchMessage(Message msg) {
                for (LogPool logPool : LogPool.values()) {
                    logPool.printer.println((String) msg.obj);
                }
            }
        };
    }

    public static int getHeaderSize(HttpMessage httpMessage) {
        int total = 0;
        final Header[] allHeaders = httpMessage.getAllHeaders();
        for (final Header header : allHeaders) {
            // Each header counts its name bytes, its value bytes, and 4 more for colon, space, CR
            // and LF; a header Host with value a.b gives 4 + 3 + 4 = 11.
            total += header.getName().getBytes().length + header.getValue().getBytes().length + ": \r\n".getBytes().length;
            L.d("header [%s:%s]", header.getName(), header.getValue());
        }
        L.d("header.size=" + total);
        return total;
    }

    protected static void flushAll() {
        LogPool[] values;
        int length = (values = values()).length;
        for (int i = 0; i < length; i++) {
            values[i].printer.flushBuffer();
        }
    }

    public static void init() {
        sContext = AppInfo.getAppContext();
    }

    // 交给工作线程, 由各个printer输出
    static void log(String s) {
        // The what value 0 is never read, because the handler's dispatchMessage uses only obj.
        handler.obtainMessage(0, s).sendToTarget();
    }
}
