/*
 * A marker interface that declares no methods.
 */
package com.meltavex.mimi.android.fragment.publish;

public interface ScaleImageView$OnClickListener {
}
