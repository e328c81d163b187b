/*
 * Shows a result dialog with a success count, two percentages picked out in colour, a circular
 * progress ring, and a hint and button label that depend on the user's VIP state. The constructor
 * inflates the layout, finds the views, wires the action button, reads the two format strings and
 * colours once, and starts the two side animations. Callers pass the numbers to showResult, which
 * can be called again to refresh the views. They may also register, through setOnConfirmListener,
 * a listener that runs when the button is pressed.
 */
package com.meltavex.mimi.android.fragment.paperplane;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.utils.UserInfo;

public class PaperPlaneSuccessDialog extends Dialog {

    private TextView countText;

    private TextView detailText;

    private TextView hintText;
    
    private PercentageCircleView circleView;
    
    private String countFormat;

    private String detailFormat;

    private int highlightColor;

    private int detailColor;

    private int successCount;

    private int uploadPercent;

    private int progressPercent;

    private ImageView leftAnimView;

    private ImageView rightAnimView;

    private Button actionButton;

    /**
     * Optional callback set by setOnConfirmListener; when it is null the button only closes the
     * dialog.
     */
    View.OnClickListener confirmListener;

    public PaperPlaneSuccessDialog(Context context) {
        super(context, R.style.PaperPlaneDialog);
        setContentView(R.layout.dialog_paper_plane_success);

        leftAnimView = (ImageView) findViewById(R.id.left_anim_view);
        rightAnimView = (ImageView) findViewById(R.id.right_anim_view);
        circleView = (PercentageCircleView) findViewById(R.id.progress_count_view);
        countText = (TextView) findViewById(R.id.progress_count_text);
        detailText = (TextView) findViewById(R.id.progress_count_detail);
        hintText = (TextView) findViewById(R.id.vip_hint);
        actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, and the dialog closes whether or not
                // a listener is set.
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
                dismiss();
            }
        });

        // Both formats are read once here; showResult formats the count into the first, and the
        // progress and upload percentages, in that order, into the second.
        countFormat = context.getString(R.string.paper_plane_count_format);
        detailFormat = context.getString(R.string.paper_plane_detail_format);
        highlightColor = context.getResources().getColor(R.color.paper_plane_highlight);
        detailColor = context.getResources().getColor(R.color.paper_plane_highlight);

        ((AnimationDrawable) leftAnimView.getDrawable()).start();
        ((AnimationDrawable) rightAnimView.getDrawable()).start();
    }

    public final void showResult(int success, int uploadPercent, int progressPercent) {
        this.successCount = success;
        this.uploadPercent = uploadPercent;
        this.progressPercent = progressPercent;
        
        final String successCountString = String.valueOf(this.successCount);
        final String uploadPercentString = this.uploadPercent+"%";
        final String progressPercentString = this.progressPercent+"%";
        
        // The coloured parts are found by searching the formatted sentence for these same strings,
        // so each must appear literally in it; with success 12, upload 80 and progress 60 the
        // searches look for "12", "80%" and "60%".
        final String publishCountDetail = String.format(countFormat, this.successCount);
        final String publishProgressDetail = String.format(detailFormat, progressPercentString, uploadPercentString);
        
        int start;
        int end;

        SpannableString countSpan = new SpannableString(publishCountDetail);
        // indexOf takes the first match, so if the number also appears earlier in the sentence the
        // colour lands there; with no match start is -1, which setSpan does not accept.
        start = publishCountDetail.indexOf(successCountString);
        end = start + successCountString.length();
        countSpan.setSpan(new ForegroundColorSpan(highlightColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString detailSpan = new SpannableString(publishProgressDetail);
        start = publishProgressDetail.indexOf(uploadPercentString);
        end = start + uploadPercentString.length();
        detailSpan.setSpan(new ForegroundColorSpan(detailColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // When progress and upload are equal, both searches find the same first occurrence, so
        // only that one is coloured.
        start = publishProgressDetail.indexOf(progressPercentString);
        end = start + progressPercentString.length();
        detailSpan.setSpan(new ForegroundColorSpan(detailColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        countText.setText(countSpan);

        detailText.setText(detailSpan);
        
        // The ring shows the progress percentage, not the upload one.
        circleView.setProgress(this.progressPercent);
        
        // A VIP state of -1 shows the hint and the become-VIP label; any other value hides the
        // hint with GONE, so it takes no layout space, and shows the other label.
        if (UserInfo.getInstance().getVipState() == -1) {
            hintText.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.paper_plane_action_become_vip);
        } else {
            hintText.setVisibility(View.GONE);
            actionButton.setText(R.string.paper_plane_action_vip);
        }
    }
    
    public final void setOnConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }
}
