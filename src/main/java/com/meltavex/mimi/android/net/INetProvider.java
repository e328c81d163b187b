/*
 * Empty marker interface; HttpProviderWrapper implements it as the network provider.
 */
package com.meltavex.mimi.android.net;

public interface INetProvider {
}
