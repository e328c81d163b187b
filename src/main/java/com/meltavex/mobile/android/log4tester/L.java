/*
 * Formats a message with String.format and queues the result for every LogPool printer.
 */
package com.meltavex.mobile.android.log4tester;

class L
{
    public static void d(String fmt, Object... args)
    {
        String formattedLog = String.format(fmt, args);
        LogPool.log(formattedLog);
    }

    private L()
    {

    }
}
