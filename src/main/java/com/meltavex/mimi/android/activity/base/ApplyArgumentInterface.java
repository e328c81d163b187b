/*
 * Empty interface that declares no methods for implementers to provide.
 */
package com.meltavex.mimi.android.activity.base;

public interface ApplyArgumentInterface {
}
