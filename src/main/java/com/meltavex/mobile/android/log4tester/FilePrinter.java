/*
 * Printer that appends log lines to one file path, opening and closing a FileOutputStream on every
 * write. It turns buffering on, so while LogStatusReceiver.status is 1, lines collect in the base
 * class's list and are appended together on flush; otherwise each line is appended immediately.
 */
package com.meltavex.mobile.android.log4tester;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class FilePrinter extends BaseLogPrinter
{
    private String filePath;
    
    public FilePrinter(final String logPath){
        super();
        this.filePath = logPath;
    }

    @Override
    public final void writeLog(final String log)
    {
        File file = new File(filePath);
        FileOutputStream outputStream = null;
        // The file is created first if missing; if creation fails, this line is dropped.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                return;
            }
        }
        try {
            // The true flag opens the file in append mode, so earlier lines are kept.
            outputStream = new FileOutputStream(this.filePath, true);
            // Bytes use the platform default charset and no newline is added, so each line is
            // written exactly as received.
            outputStream.write(log.getBytes());
            outputStream.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally{
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                outputStream = null;
            }
        }
    }

    @Override
    protected final boolean isBuffered()
    {
        return true;
    }

    @Override
    public final void writeBuffered(ArrayList<String> buffer)
    {
        File file = new File(filePath);
        FileOutputStream outputStream = null;
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            outputStream = new FileOutputStream(this.filePath, true);
            for (String line : this.buffer){
                // All buffered lines go through one open stream, with a single flush after the
                // loop.
                outputStream.write(line.getBytes());
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally{
            // Runs on every path once the stream has opened, so the file handle is released even
            // when a write fails.
            if(outputStream != null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
                outputStream = null;
            }
        }
    }
}
