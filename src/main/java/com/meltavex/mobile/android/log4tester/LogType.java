/*
 * Four categories of logged traffic: text and HTTP, each split into upload and download.
 */
package com.meltavex.mobile.android.log4tester;

public enum LogType
{
    TALK_TEXT_UPLOAD, 
    TALK_TEXT_DOWNLOAD, 
    HTTP_UPLOAD, 
    HTTP_DOWNLOAD;
}
