/*
 * Abstract base for responses that declares nothing beyond INetResponse's callback.
 */
package com.meltavex.mimi.android.net;

public abstract class INetResponseWrapper implements INetResponse {
}
