/*
 * Lets the user crop an image given by a file URI and returns the cropped result. The two static
 * starters put the URI and the square and circle flags into the intent. onCreate reads those
 * extras and wires the buttons, and the first onWindowFocusChanged decodes the bitmap, sizes the
 * crop frame from cropView's laid-out dimensions and shows the image. Confirm saves a JPEG under
 * PublishManager.uploadImageRootPath and returns its file URI under "extra_image_uri" with
 * RESULT_OK, while cancel finishes without setting a result.
 */
package com.meltavex.mimi.android.fragment.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.base.BaseActivity;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;

public class CropImageActivity extends BaseActivity {
	 ScaleImageView cropView;
	 private ImageView previewView;

	 private Uri imageUri;
	 private boolean isSquareRect;
	 private boolean isCircle;
	 
	 /**
	  * Output size defaults to 640x640, which square mode keeps; the decode step overwrites it
	  * only for non-square crops.
	  */
	 int outputWidth = 640;
	 private int outputHeight = 640;
	 private Bitmap bitmap;
	 /**
	  * onWindowFocusChanged runs on every focus gain and loss, so this flag limits decoding and
	  * crop sizing to the first call.
	  */
	 private boolean hasDecoded = false;
	 private View cancelButton;
	 private View confirmButton;
	 
	 private View.OnClickListener clickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch(v.getId()){
					case R.id.btn_cancel:
						finish();
						break;
					case R.id.btn_confirm:
						// The millisecond timestamp gives each crop its own file name; if
						// saveCroppedImage returns false, the activity stays open and nothing is
						// returned.
						String saveFilePath = PublishManager.uploadImageRootPath + "crop_" + System.currentTimeMillis() + ".jpg";
						if (cropView.saveCroppedImage(saveFilePath, outputWidth)) {
	                        Intent intent = new Intent();
	                        intent.putExtra("extra_image_uri",Uri.fromFile(new File(saveFilePath)));
	                        setResult(RESULT_OK,intent);
	                        finish();
	                    }
						break;
				}
			}
	 };
	 
	 /**
	  * Always requests a square crop and delivers the result to the fragment under request code
	  * 1201.
	  */
	 public static void startCropActivity(Fragment fragment,Uri uri){
			Intent intent = new Intent(fragment.getActivity(),CropImageActivity.class);
			intent.putExtra("extra_image_uri",uri);
			intent.putExtra("is_square_rect", true);
			intent.putExtra("is_circle", false);
			fragment.startActivityForResult(intent,1201);
		}

	 /**
	  * Lets the caller choose the shape flags and request code, and delivers the result to an
	  * activity instead of a fragment.
	  */
	 public static void startForResult(android.app.Activity activity, Uri uri, boolean isSquareRect, boolean isCircle, int requestCode) {
			Intent intent = new Intent(activity, CropImageActivity.class);
			intent.putExtra("extra_image_uri", uri);
			intent.putExtra("is_square_rect", isSquareRect);
			intent.putExtra("is_circle", isCircle);
			activity.startActivityForResult(intent, requestCode);
		}
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
	     setContentView(R.layout.crop_activity);
	     
	     Intent intent = getIntent();
	     imageUri = intent.getParcelableExtra("extra_image_uri");
	     isSquareRect = intent.getBooleanExtra("is_square_rect", false);
	     isCircle = intent.getBooleanExtra("is_circle", false);
	     if(imageUri == null){
	     	finish();
	     }
	     cropView = (ScaleImageView) findViewById(R.id.cropview);
	     
	     previewView = (ImageView) findViewById(R.id.preview);
	     // The preview's height is set to AppInfo.uiRate before layout, and square mode then hides
	     // the preview entirely.
	     previewView.getLayoutParams().height = AppInfo.uiRate;
	     previewView.requestLayout();
	     
	     if (isSquareRect) {
	     	previewView.setVisibility(View.GONE);
	     }
	     
	     cancelButton = findViewById(R.id.btn_cancel);
	     cancelButton.setOnClickListener(clickListener);
	     confirmButton = findViewById(R.id.btn_confirm);
	     confirmButton.setOnClickListener(clickListener);
	 }
	 
	 protected void onDestroy(){
	 	super.onDestroy();
	 }
	 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!hasDecoded) {
		    // Decoding happens here and not in onCreate because the crop sizing below needs
		    // cropView's real width and height, which are only set once the view has been laid
		    // out.
		    final Uri uri = imageUri;
			System.gc();

			// decoding is not retried when it runs out of memory
			while (true) {
				try {
					bitmap = ImageUtil.decodeFile(uri.getPath(), 100, false);

					if (bitmap != null) {
					    bitmap = ImageUtil.processExifTransform(uri.getPath(), bitmap);
					    if (bitmap != null) {
					        // In free-ratio mode, a landscape image gives a 640x480 output and any
					        // other image gives 480x640, so a square source falls into the 480x640
					        // branch.
					        if (!isSquareRect) {
				    			if (bitmap.getWidth() > bitmap.getHeight()) {
				    			    outputWidth = 640;
				    			    outputHeight = 480;
				    			} else {
				    			    outputWidth = 480;
				    			    outputHeight = 640;
				    			}
					        }
                        } else {
					        AppMethods.reportError("CropImageActivity:: processExifTransform failed, bitmap is null", false, true);
                        }
					} else {
					    AppMethods.reportError("CropImageActivity:: decode from file failed, bitmap is null", false, true);
					}
					// Every outcome ends the loop, including a null bitmap, which is still
					// handed to cropView below.
					break;
				} catch (OutOfMemoryError e) {
					AppMethods.reportError("CropImageActivity:: decode from file failed, out of memory", false, true);
					break;
				}
			}
			
			hasDecoded = true;
			
			if (isSquareRect) {
            	// The square frame's side is one pixel less than the smaller of cropView's width
            	// and height.
            	int realwidth = Math.min(cropView.getWidth() - 1, cropView.getHeight() - 1);
                cropView.setCropSize(realwidth, realwidth);
            } else if (isCircle) {
            	int realWidth = Math.min(cropView.getWidth() - 1, cropView.getHeight() - 1);
            	cropView.setSquareCropSize(realWidth);
            } else {
	            int realWidth, realHeight;
	            // The cross-multiplication compares aspect ratios without division. For a 640x480
	            // output in a 1080x1500 view, 640*1500 = 960000 is greater than 480*1080 = 518400,
	            // so the frame fills the width: realHeight = 1080*480/640 = 810, and the frame is
	            // set to 1079x809.
	            if (outputWidth * cropView.getHeight() > outputHeight * cropView.getWidth()) {
	                realWidth = cropView.getWidth();
	                realHeight = cropView.getWidth() * outputHeight / outputWidth;
	            } else {
	                realHeight = cropView.getHeight();
	                realWidth = cropView.getHeight() * outputWidth / outputHeight;
	            }
	            cropView.setCropSize(realWidth - 1, realHeight - 1);
            }
			// The bitmap may still be null here if decoding or the EXIF step failed.
			cropView.setImageBitmap(bitmap);

            hasDecoded = true;
		}
		
	}
}
