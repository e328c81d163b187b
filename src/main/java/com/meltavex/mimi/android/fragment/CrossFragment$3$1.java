/*
 * Applies the recommendation reply on the UI thread. It sets guessLoaded to 16 (0x10), the bit
 * that checkLoadFinished ORs with the history flag, and appends the guess section before the hot
 * section.
 */
package com.meltavex.mimi.android.fragment;

import java.util.ArrayList;

class CrossFragment$3$1 implements Runnable {
    private CrossFragment$3 response;
    private ArrayList guessCircles;
    private ArrayList hotCircles;

    CrossFragment$3$1(CrossFragment$3 response, ArrayList guessCircles, ArrayList hotCircles) {
        this.response = response;
        this.guessCircles = guessCircles;
        this.hotCircles = hotCircles;
    }

    @Override
    public void run() {
    	response.fragment.guessLoaded = 16;
    	response.fragment.adapter.addGuessCircles(guessCircles);
    	response.fragment.adapter.addHotCircles(hotCircles);
        response.fragment.checkLoadFinished();
    }
}
