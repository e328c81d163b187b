/*
 * Counts down a chat game's remaining time into a TextView once a second. The wording depends on
 * the game's local state and on whether this side owns the game. When time is truly up, it asks
 * the bound activity to remove the game. bind must be called before the timer starts for any text
 * to appear, and reset detaches the text so later ticks and the finish do nothing.
 */
package com.meltavex.mimi.android.fragment.chat.views;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.meltavex.mimi.android.fragment.ChatSettingActivity;
import com.meltavex.mobile.android.network.talk.db.module.bibi.ChatGame;

import java.lang.ref.WeakReference;

public class RemainTimer extends CountDownTimer {

    private WeakReference activityRef;
    private TextView timerText;
    public long remainingTime;
    private ChatGame game;
    private long startTime;
    private long deltaTime;

    public RemainTimer(long millisInFuture, long countDownInterval) {
        // The tick interval is always 1000 ms; the second argument is not used.
        super(millisInFuture, 1000);
    }

    public final void bind(ChatSettingActivity activity, TextView text, ChatGame game, long start,
            long delta) {
        activityRef = new WeakReference(activity);
        this.timerText = text;
        this.game = game;
        this.startTime = start;
        this.deltaTime = delta;
    }

    @Override
    public void onFinish() {
        if (timerText != null) {
            timerText.setText("00:00");
            // The game is removed only if start plus delta has passed by the wall clock, not
            // merely because the countdown ended.
            if (startTime + deltaTime - System.currentTimeMillis() <= 0) {
                if (game != null && activityRef != null && activityRef.get() != null) {
                    ((ChatSettingActivity) activityRef.get()).removeGame(game.gameId);
                }
            }
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        this.remainingTime = millisUntilFinished;
        if (timerText != null && game != null) {
            if (game.localState == 1) {
                StringBuilder sb = new StringBuilder();
                if (game.isGameOwner == 1) {
                    sb.append("等待对方回答");
                    sb.append(" ");
                } else {
                    sb.append("点击回答");
                    sb.append(" 长按拒绝");
                    sb.append(" ");
                }
                // For 125000 ms, minute is 2 and second is 5, giving "2:05"; 59000 ms gives
                // "00:59". Minutes are not zero-padded, so 540000 ms gives "9:00".
                long minute = millisUntilFinished / 60000;
                long second = (millisUntilFinished % 60000) / 1000;
                if (minute > 0) {
                    sb.append(minute).append(":");
                } else {
                    sb.append("00:");
                }
                if (second > 0) {
                    if (second < 10) {
                        sb.append("0" + second);
                    } else {
                        sb.append(second);
                    }
                } else {
                    sb.append("00");
                }
                timerText.setText(sb.toString());
            } else {
                // Other states show whole seconds, truncated, so 9500 ms shows as 9s.
                timerText.setText("剩余时间" + " " + millisUntilFinished / 1000 + "s");
            }
        }
    }

    public final void reset() {
        timerText = null;
        startTime = 0L;
        deltaTime = 0L;
        remainingTime = 0L;
    }
}
