/*
 * Starts camera or image-picker activities and turns their results into file Uris. The capture
 * methods create the upload folder, name a timestamped .jpg inside it and pass its Uri to the
 * camera as EXTRA_OUTPUT. They return that Uri so the caller can locate the photo once the result
 * arrives. The pick methods choose a picker intent by SDK level, and handleGalleryResult resolves
 * a picked content Uri to a file path through the media store.
 */
package com.meltavex.mimi.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meltavex.mimi.android.R;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;

public class ImagePickUtil {
    /**
     * These request codes are passed to startActivityForResult: the default and fragment capture
     * paths send PICK_FROM_GALLERY, and both pick methods send PICK_FROM_LOCAL.
     */
    private static final int PICK_FROM_GALLERY = 64730;
    private static final int PICK_FROM_LOCAL = 64731;
    private static final int CAPTURE_IMAGE = 44250;
    /**
     * Computed once when the class loads, with a trailing slash appended; every capture path reads
     * it.
     */
    private static String savePath = AppMethods.getStorageDirPath("UploadImage") + "/";
    
    /**
     * The caller chooses the request code. If the save path is empty, a no-storage message is
     * shown and null is returned without starting anything.
     */
    public static Uri captureImage(Activity activity, int requestCode) {
        if (TextUtils.isEmpty(savePath)) {
            AppMethods.showToast(R.string.pick_no_sdcard);
            return null;
        } else {
            return startCaptureIntent(activity, savePath, requestCode);
        }
        
    }
    
    /**
     * 启动拍照 
     */
    private static Uri startCaptureIntent(Activity activity, String savePath, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri saveUri = null;
        File dir = new File(savePath);
        if(!dir.exists()){
            dir.mkdirs();
        }
        
        // A millisecond timestamp keeps each capture's file name distinct, so a new photo
        // overwrites an earlier one only if both start in the same millisecond.
        File saveFile = new File(dir, "renren_upload_" +System.currentTimeMillis()+".jpg");
        saveUri = Uri.fromFile(saveFile);
        
        // With EXTRA_OUTPUT the camera writes the full image to this file, so the caller should
        // keep the returned Uri to find the photo.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        // When AppMethods.isIntentAvailable rejects the intent, a message is shown and nothing
        // starts. The Uri is returned either way.
        if (AppMethods.isIntentAvailable(intent)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            AppMethods.showToast(R.string.pick_no_app);
        }
        return saveUri;
    }

    
    /**
     * 启动拍照 
     */
    public static Uri captureImageDefault(Activity activity) {
        if (TextUtils.isEmpty(savePath)) {
            AppMethods.showToast(R.string.pick_no_sdcard);
            return null;
        } else {
            // This starts the camera but uses PICK_FROM_GALLERY as its request code, so result
            // handling keyed on that code receives the capture result.
            return startCaptureIntent(activity, savePath, PICK_FROM_GALLERY);
        }
    }
    
    /**
     * data must not be null, because getData is called before the try block. The DATA column of
     * the picked Uri is read and wrapped in a file Uri. A missing row, a null path or any failure
     * in the query, including a null cursor, gives null, and the cursor is closed in every case.
     */
    public static Uri handleGalleryResult(Context activity, Intent data) {
        Uri uri = data.getData();
        String[] proj = { MediaStore.Images.Media.DATA };

        String imagePath = null;
        Cursor actualimagecursor = null;
        try {
            actualimagecursor = activity.getContentResolver().query(uri, proj, null, null, null);
            int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (actualimagecursor.moveToFirst()) {
                imagePath = actualimagecursor.getString(actual_image_column_index);
                if (imagePath == null) {
                    return null;
                }
                return Uri.fromFile(new File(imagePath));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (actualimagecursor != null) {
                actualimagecursor.close();
            }
        }
        return null;
    }
    
    
    /**
     * 启动照相 
     */
    public static Uri captureImageFromFragment(Fragment fragment) {
        if (TextUtils.isEmpty(savePath)) {
            AppMethods.showToast(R.string.pick_no_sdcard);
            return null;
        } else {
            // Same steps as startCaptureIntent, except that the result returns to the fragment and
            // the request code is always PICK_FROM_GALLERY.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri saveUri = null;
            File dir = new File(savePath);
            if(!dir.exists()){
                dir.mkdirs();
            }
            
            File saveFile = new File(dir, "renren_upload_" +System.currentTimeMillis()+".jpg");
            saveUri = Uri.fromFile(saveFile);
            
            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
            if (AppMethods.isIntentAvailable(intent)) {
                fragment.startActivityForResult(intent, PICK_FROM_GALLERY);
            } else {
                AppMethods.showToast(R.string.pick_no_app);
            }
            return saveUri;
        }
    }
    
    public static void pickImage(Activity activity) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        if (AppMethods.isIntentAvailable(intent)) {
            activity.startActivityForResult(intent, PICK_FROM_LOCAL);
        } else {
            AppMethods.showToast(R.string.pick_no_app);
        }
    }
    
    public static void pickImageFromFragment (Fragment fragment) {
        Intent intent = null;
        // Chooses the same intent as pickImage, but the result is delivered to the fragment.
        if (Build.VERSION.SDK_INT >= 19) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        } else {
            intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
        if (AppMethods.isIntentAvailable(intent)) {
            fragment.startActivityForResult(intent, PICK_FROM_LOCAL);
        } else {
            AppMethods.showToast(R.string.pick_no_app);
        }
    }
    
    public static Uri getExtraImageUri(Intent intent) {
        // Reads a Uri stored under the "extra_image_uri" key and returns null when the intent has
        // no such extra.
        return (Uri) intent.getParcelableExtra("extra_image_uri");
    }
    
}
