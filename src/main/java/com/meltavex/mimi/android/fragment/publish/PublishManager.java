/*
 * Drives the image and publish steps of note publishing for one host activity and fragment.
 * startCaptureIntent has the camera write to a new file whose URI it keeps, and
 * startPickImageIntent opens the gallery. cropCapturedImage and handlePickFromGalleryResult take
 * those results on and start CropImageActivity through the fragment, and handleCropImageResult
 * passes the cropped URI on. publish runs a PublishRequestTask on a new thread. Outcomes reach the
 * PublishLogicObserver given to setLogicObserver, and the image-result handlers do nothing while
 * it is null.
 */
package com.meltavex.mimi.android.fragment.publish;

import com.meltavex.mimi.android.R;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meltavex.mimi.android.fragment.feed.data.FeedDataManager;
import com.meltavex.mimi.android.fragment.feed.data.FeedDataParser;
import com.meltavex.mimi.android.fragment.feed.data.FeedItem;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.utils.AppMethods;

import java.io.File;

public class PublishManager {

    /**
     * Computed once when the class loads; CropImageActivity also saves its crops under this
     * directory.
     */
    public static final String uploadImageRootPath = AppMethods.getStorageDirPath("UploadImage") + "/";
    
    private Uri captureImageUri;
    
    private Activity mActivity;
    private Fragment fragment;
    
    PublishLogicObserver logicObserver;

    public PublishManager(Activity activity,Fragment fragment) {
        mActivity = activity;
        this.fragment = fragment;
    }
    
    /**
     * 发布一条笔记
     */
    public final void publish(PublishDataModel publishDataModel) {
        // The task runs on a plain new thread, and its listener turns the server reply or a
        // failure code into an observer call.
        PublishRequestTask task = new PublishRequestTask(publishDataModel, new PublishRequestTask$PublishRequestListener() {

            @Override
            public void onPublishResult(JsonValue result) {
                JsonObject jsonObject = (JsonObject) result;
                // When handleResponse returns true, the reply is parsed into a FeedItem and passed
                // to FeedDataManager before the observer hears of the success; otherwise only
                // onPublishFailed fires.
                if (ServiceError.handleResponse(jsonObject)) {
                    FeedItem tmpItem = FeedDataParser.parseFeedItem(jsonObject.toJsonObject());
                    FeedDataManager.getInstance().loadData("30", tmpItem);

                    if (logicObserver != null) {
                        PublishLogicObserver observer = logicObserver;
                        jsonObject.toJsonObject();
                        observer.onPublishSuccess();
                    }
                } else {
                    if (logicObserver != null) {
                        logicObserver.onPublishFailed();
                    }
                }
            }

            @Override
            public void onPublishError(int failtype) {
                // Codes 1, 2 and 3 each show a toast, for a recording-file read error, an
                // image-file read error and low memory. Any other code shows nothing, but every
                // code still ends in onPublishFailed.
                switch (failtype) {
                case 1:
                    AppMethods.showToast("读取录音文件出错了，亲，原谅我，再试一次吧");
                    break;
                case 2:
                    AppMethods.showToast("读取图片文件出错了，亲，原谅我，再试一次吧");
                    break;
                case 3:
                    AppMethods.showToast("内存不足了，亲，清一清内存再试吧");
                    break;
                default:
                    break;
                }
                if (logicObserver != null) {
                    logicObserver.onPublishFailed();
                }
            }
        });
        new Thread(task).start();
    }

    public final void setLogicObserver(PublishLogicObserver observer) {
        logicObserver = observer;
    }

    /**
     * 处理从相册获取图片的结果
     */
    public final void handlePickFromGalleryResult(Intent intent){
        Uri uri = intent.getData();
        if (logicObserver != null) {
            if (uri != null) {
                // The gallery returns a content URI, so the MediaStore DATA column is queried to
                // get a filesystem path. That path is turned into a file URI because
                // CropImageActivity decodes from uri.getPath().
                String[] filePathColumns = { MediaStore.Images.Media.DATA };
                
                Cursor cursor = null;
                try {
                    cursor = mActivity.getContentResolver().query(uri, filePathColumns, null, null, null);
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    if (cursor.moveToFirst()) {
                        String imagePath = cursor.getString(columnIndex);
                        if (imagePath != null) {
                            Uri originImageUri = Uri.fromFile(new File(imagePath));
                            CropImageActivity.startCropActivity(fragment,originImageUri);
                        } else {
                            logicObserver.onImageUnavailable();
                        }
                    } else {
                        logicObserver.onImageUnavailable();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    logicObserver.onImageUnavailable();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                logicObserver.onImageUnavailable();
            }
        }
    }
    
    /**
     * 开启拍照
     */
    public final void startCaptureIntent(){
        if (!TextUtils.isEmpty(uploadImageRootPath)) {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            
            File dir = new File(uploadImageRootPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            // The file name carries the current time in milliseconds, and the directory is created
            // first if it is missing.
            File file = new File(dir, "renren_upload_" + String.valueOf(System.currentTimeMillis()) + ".jpg");
            captureImageUri = Uri.fromFile(file);
            // EXTRA_OUTPUT has the camera write the full image into that file; captureImageUri
            // keeps the location for cropCapturedImage.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureImageUri);
            
            if (AppMethods.isIntentAvailable(intent)) {
                // The result comes back to the fragment under request code 64730, and gallery
                // picks use 64731.
                fragment.startActivityForResult(intent, 64730);
            } else {
                AppMethods.showToastByResId(R.string.publish_no_app);
            }
        } else {
            AppMethods.showToastByResId(R.string.publish_no_sdcard);
        }
    }
    
    /**
     * 开启从相册获取图片
     */
    public final void startPickImageIntent(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (AppMethods.isIntentAvailable(intent)) {
            fragment.startActivityForResult(intent, 64731);
        } else {
            AppMethods.showToastByResId(R.string.publish_no_app);
        }
    }
    
    /**
     * 对拍摄的原始图像进行裁剪
     */
    public final void cropCapturedImage(){
        // Requires startCaptureIntent to have run on this same instance first; otherwise
        // captureImageUri is null and the image is reported unavailable.
        if (logicObserver != null) {
            if (captureImageUri != null) {
                CropImageActivity.startCropActivity(fragment,captureImageUri);
            } else {
                logicObserver.onImageUnavailable();
            }
        }
    }
    
    public final void releaseLogicObserver(){
        logicObserver = null;
    }
    
    /**
     * 返回剪切后的图像文件
     */
    public final void handleCropImageResult(Intent data) {
        // Reads the same "extra_image_uri" extra that CropImageActivity sets on confirm.
        Uri uri = data.getParcelableExtra("extra_image_uri");
        if (logicObserver != null) {
            if (uri != null) {
                logicObserver.onImageReady(uri);
            } else {
                logicObserver.onImageUnavailable();
            }
        }
    }

    public interface PublishLogicObserver {
        void onImageUnavailable();

        void onPublishSuccess();

        void onPublishFailed();
        
        void onImageReady(Uri uri);
    }

}
