/*
 * Checked exception thrown when the filter factory returns no filter for an effect.
 */
package com.meltavex.mimi.android.soundrecord;

public class SoundFilterHelper$FilterCreationException extends Exception {
}
