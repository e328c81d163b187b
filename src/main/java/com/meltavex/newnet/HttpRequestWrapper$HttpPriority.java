/*
 * One value per pool: Foreground 4 threads, Normal 2, Background 1.
 */
package com.meltavex.newnet;

/**
 * Selects the thread pool a request runs on (see HttpClientFactory).
 */
public enum HttpRequestWrapper$HttpPriority {
    Foreground, Normal, Background
}
