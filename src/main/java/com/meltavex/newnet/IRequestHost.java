package com.meltavex.newnet;

/**
 * The owner of a request (HttpRequestWrapper.withHost).
 */
public interface IRequestHost {
}
