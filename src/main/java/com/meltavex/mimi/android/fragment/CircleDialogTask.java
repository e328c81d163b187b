/*
 * Shows the fragment's circle dialog when run, using the given text or, if that text is null, the
 * title of the fragment's current circle item.
 */
package com.meltavex.mimi.android.fragment;

class CircleDialogTask implements Runnable {
    private CircleFragment fragment;
    private String text;

    CircleDialogTask(CircleFragment fragment, String text) {
        this.fragment = fragment;
        this.text = text;
    }

    @Override
    public void run() {
        String str = this.text;
        if (str == null) {
            str = this.fragment.circleItem.title;
        }
        this.fragment.showCircleDialog(str);
    }
}
