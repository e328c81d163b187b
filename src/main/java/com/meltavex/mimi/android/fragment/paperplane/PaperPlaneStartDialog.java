/*
 * Shows a dialog in DialogStyle whose image's animation drawable starts as soon as the dialog is
 * built, with confirm and cancel buttons. Each button runs the listener given to
 * setButtonListeners, if any, and then dismisses the dialog.
 */
package com.meltavex.mimi.android.fragment.paperplane;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.meltavex.mimi.android.R;

public class PaperPlaneStartDialog extends Dialog {

    private ImageView animationImage;
    private Button confirmButton;
    private Button cancelButton;
    
    View.OnClickListener onConfirmListener;
    View.OnClickListener onCancelListener;

    public PaperPlaneStartDialog(Context context) {
        super(context, R.style.DialogStyle);
        setContentView(R.layout.dialog_paper_plane_start);
        animationImage = (ImageView)findViewById(R.id.paper_plane_image);
        confirmButton = (Button)findViewById(R.id.confirm);
        cancelButton = (Button)findViewById(R.id.cancel);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (onConfirmListener != null) {
                    onConfirmListener.onClick(v);
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (onCancelListener != null) {
                    onCancelListener.onClick(v);
                }
                dismiss();
            }
        });
        ((AnimationDrawable)animationImage.getDrawable()).start();
    }
    
    /**
     * Either listener may be null, and then that button only dismisses; listeners set later
     * replace the earlier ones and apply to the next click.
     */
    public final void setButtonListeners(View.OnClickListener onConfirmListener, View.OnClickListener onCancelListener) {
        this.onConfirmListener = onConfirmListener;
        this.onCancelListener = onCancelListener;
    }

}
