/*
 * Full-screen activity showing one image. launchViewer puts the remote and local addresses into
 * the intent extras and starts the activity with a zoom-in animation. onCreate reads them back,
 * loads the local one when it is non-empty and the remote one otherwise, and closes the screen
 * when the photo is tapped. finish plays the matching zoom-out animation, and the action bar home
 * item acts as Back.
 */
package com.meltavex.mimi.android.fragment.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseActivity;
import com.meltavex.mimi.android.view.photo.PhotoViewAttacher.OnPhotoTapListener;
import com.meltavex.mimi.android.view.photo.RenrenPhotoBaseView;
import com.meltavex.mobile.android.img.recycling.LoadOptions;

public class SingleIMGViewer extends BaseActivity {

    private RenrenPhotoBaseView photoView;

    private String imageUrl, localImageUrl;

    public static void launchViewer(Context context, String url, String localUrl) {
        Intent intent = new Intent(context, SingleIMGViewer.class);
        intent.putExtra("url", url);
        intent.putExtra("local_url", localUrl);

        context.startActivity(intent);
        // A pending transition can only be set on an Activity, so other contexts start the viewer
        // with the default animation.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.viewer_zoom_in, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the zoom-out exit animation applies to this closing
        // activity.
        overridePendingTransition(0, R.anim.viewer_zoom_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_single_img_viewer);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        imageUrl = intent.getStringExtra("url");
        localImageUrl = intent.getStringExtra("local_url");

        photoView = (RenrenPhotoBaseView) findViewById(R.id.photo);

        // Any tap on the photo closes the viewer through finish, so the zoom-out animation plays.
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            
            @Override
            public void onPhotoTap() {
                 finish();
            }
        });

        LoadOptions options = new LoadOptions();
        // The same placeholder is shown while loading and if the load fails.
        options.loadingResId = R.drawable.chat_image_placeholder;
        options.failResId = R.drawable.chat_image_placeholder;

        // prefer the local copy when one is available
        if (!TextUtils.isEmpty(localImageUrl)) {
            photoView.loadImage(localImageUrl, options, null);
        } else {
            photoView.loadImage(imageUrl, options, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as not handled.
        if (item == null)
            return false;
        if (item.getItemId() == android.R.id.home) {
            // The home item is handled as a Back press.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
