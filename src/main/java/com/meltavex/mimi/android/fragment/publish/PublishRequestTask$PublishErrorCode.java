/*
 * A marker interface with no members; the error codes themselves are plain ints in
 * PublishRequestTask.
 */
package com.meltavex.mimi.android.fragment.publish;

public interface PublishRequestTask$PublishErrorCode {
}
