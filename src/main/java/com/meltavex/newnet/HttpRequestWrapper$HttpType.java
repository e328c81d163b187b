/*
 * Get and Post are upper-cased by AsyncHttpClient into the request method.
 */
package com.meltavex.newnet;

/**
 * HTTP method of a request; the name in upper case is the method sent.
 */
public enum HttpRequestWrapper$HttpType {
    Get, Post
}
