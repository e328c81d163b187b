/*
 * Hosts the paper-plane composer: a square layout holding a preview image and optional text, which
 * is rendered to a bitmap and sent to the server. An image comes from the start arguments or from
 * a pick-then-crop round trip through onActivityResult, and each new URI is shown through
 * loadPreviewImage. The done action shows loadingMask and hides the edit controls. After 500 ms it
 * snapshots squareLayout at 720x720 and posts it with mContent. The reply is applied on the UI
 * handler, either finishing with counts in the result or restoring the controls. loadingMask
 * doubles as the busy flag: while visible it swallows touches, blocks the back/up discard prompt
 * and makes repeat taps on done do nothing.
 */
package com.meltavex.mimi.android.fragment.paperplane;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.mimi.android.R;
import com.meltavex.mimi.android.activity.TerminalActivity;
import com.meltavex.mimi.android.activity.base.SmartFragment;
import com.meltavex.mimi.android.fragment.publish.CropImageActivity;
import com.meltavex.mimi.android.fragment.publish.PublishSquareLayout;
import com.meltavex.mimi.android.json.JsonObject;
import com.meltavex.mimi.android.json.JsonValue;
import com.meltavex.mimi.android.net.INetRequest;
import com.meltavex.mimi.android.net.INetResponse;
import com.meltavex.mimi.android.service.ServiceProvider;
import com.meltavex.mimi.android.utils.ImagePickUtil;
import com.meltavex.mimi.android.utils.ImageUtil;
import com.meltavex.mimi.android.utils.Methods;
import com.meltavex.mimi.android.utils.ServiceError;
import com.meltavex.mobile.android.img.recycling.BaseImageLoadingListener;
import com.meltavex.mobile.android.img.recycling.FailReason;
import com.meltavex.mobile.android.img.recycling.LoadOptions;
import com.meltavex.mobile.android.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.mobile.android.img.recycling.view.RecyclingImageView;
import com.meltavex.mobile.android.utils.AppInfo;
import com.meltavex.mobile.android.utils.AppMethods;

public class PaperPlaneEditFragment extends SmartFragment implements View.OnClickListener {
    private TextWatcher mTextWatcher;
    private ActionBar mActionBar;
    private AutoAttachRecyclingImageView previewImage;
    private FrameLayout rootView;
    private ImageView toggleIcon;
    private TextView toggleLabel;
    private Uri imageUri;
    /**
     * Set when camera capture is chosen in the photo dialog and read back in onActivityResult to
     * crop the captured picture, so it must hold its value until that result arrives.
     */
    Uri cameraImageUri;
    /**
     * Trimmed text of contentEditText, refreshed by the text watcher on every change; this is the
     * text sent with the image, and it stays null if the field was never edited.
     */
    String mContent;
    /**
     * Bound to the toggle_handwriting view; hidden while a send is running and shown again if the
     * server reports an error.
     */
    View submitButton;
    View clearButton;//清空按钮
    EditText contentEditText;
    /**
     * Its visibility is the in-progress flag checked by cancel, the done action and the reply
     * handlers.
     */
    View loadingMask;
    TextView photoButton;
    PublishSquareLayout squareLayout;

    /**
     * 放弃编辑确认dialog
     */
    private AlertDialog discardDialog;

    /**
     * Opens this fragment inside TerminalActivity for a result, with the given URI as the initial
     * picture; on a successful send the caller receives the count, female_percent and male_percent
     * extras.
     */
    public static void start(Activity activity, Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable("image_uri", uri);
        TerminalActivity.startForResult(activity, PaperPlaneEditFragment.class, args, 17884);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK; any other result leaves the current image unchanged.
        switch (requestCode) {
            case 64730:
                if (resultCode == Activity.RESULT_OK) {
                    // cameraImageUri is null if no capture was started from this instance, and
                    // then nothing is cropped.
                    if (cameraImageUri != null) {
                        CropImageActivity.startCropActivity(this, cameraImageUri);
                    }
                }
                break;
            case 64731:
                if (resultCode == Activity.RESULT_OK) {
                    // The gallery result is resolved to a URI first; a null URI means no crop is
                    // started.
                    Uri uri = ImagePickUtil.handleGalleryResult(getActivity(), data);
                    if (uri != null) {
                        CropImageActivity.startCropActivity(this, uri);
                    }
                }
                break;
            case 1201:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a non-null cropped URI replaces imageUri and reloads the preview;
                    // otherwise the previous image stays.
                    Uri cropUri = ImagePickUtil.getExtraImageUri(data);
                    if (null != cropUri) {
                        imageUri = cropUri;
                        loadPreviewImage();
                    }
                }
                break;
        }
    }

    /**
     * Shows the discard confirmation only when no send is in progress and the dialog exists and is
     * not already showing, so repeated back presses do not stack dialogs.
     */
    private void cancel() {

        if (loadingMask.getVisibility() != View.VISIBLE) {
            if (discardDialog != null && !discardDialog.isShowing()) {
                discardDialog.show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.avatar:
                // Tapping the square only focuses the field and raises the keyboard when text mode
                // is on.
                if (contentEditText.getVisibility() == View.VISIBLE) {
                    contentEditText.requestFocus();
                    AppMethods.showSoftInput(contentEditText);
                }
                break;

            case R.id.toggle_handwriting:
                // Switching text off empties the field before hiding it, which runs the watcher
                // and sets mContent to an empty string, so no old text is sent; switching on
                // re-enables the field and focuses it.
                if (contentEditText.getVisibility() == View.VISIBLE) {
                    contentEditText.setText("");
                    contentEditText.setEnabled(false);
                    contentEditText.setVisibility(View.GONE);
                    toggleIcon.setImageResource(R.drawable.publish_button_text);
                    toggleLabel.setText(R.string.okzone_publish_toggle_text);
                } else {
                    contentEditText.setEnabled(true);
                    contentEditText.setVisibility(View.VISIBLE);
                    toggleIcon.setImageResource(R.drawable.publish_button_info);
                    toggleLabel.setText(R.string.okzone_publish_toggle_info);
                    contentEditText.requestFocus();
                    AppMethods.showSoftInput(contentEditText);
                }
                break;
            case R.id.clear:
                contentEditText.setText("");
                break;
            case R.id.take_photo:
                // The item order must match the switch below: index 0 starts a camera capture,
                // index 1 opens the gallery.
                String[] items = {"拍照", "从手机相册选择"};
                new AlertDialog.Builder(getActivity())
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        // The returned URI is kept for the capture result handled
                                        // in onActivityResult.
                                        cameraImageUri = ImagePickUtil.captureImageFromFragment(PaperPlaneEditFragment.this);
                                        break;
                                    case 1:
                                        ImagePickUtil.pickImageFromFragment(PaperPlaneEditFragment.this);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        })
                        .create().show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if (data != null) {
            // The starting image may be absent; imageUri then stays null until a crop result
            // arrives.
            imageUri = data.getParcelable("image_uri");
            if (imageUri != null) {
                String log = "getData imageUri = " + imageUri.toString();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the done action, shown as a text action view that is always visible in the action
        // bar.
        MenuItem item = menu.add("完成");
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        Methods.setTextActionView(getActivity(), item, "完成", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A visible mask means a send is already running, so the tap is ignored; otherwise
                // the mask is shown before any work starts.
                if (loadingMask != null && loadingMask.getVisibility() != View.VISIBLE) {
                    loadingMask.setVisibility(View.VISIBLE);
                } else if (loadingMask != null) {
                    return;
                }
                // Keyboard, cursor, photo button and toggle button are hidden before the delayed
                // snapshot below.
                AppMethods.hideSoftInput(contentEditText);//隐藏软件盘
                contentEditText.setCursorVisible(false);
                photoButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                // The snapshot runs 500 ms later and only if the fragment is still alive by then.
                contentEditText.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (Methods.isFragmentAlive(PaperPlaneEditFragment.this)) {
                            squareLayout.setDrawingCacheEnabled(true);
                            squareLayout.buildDrawingCache(true);
                            Bitmap preBitmap = null;
                            Bitmap resizeBitmap = null;
                            try {
                                // The drawing cache is copied to an immutable RGB_565 bitmap and
                                // scaled to a fixed 720x720 without filtering, whatever the
                                // on-screen size; for example a 1080x1080 layout becomes 720x720.
                                preBitmap = squareLayout.getDrawingCache(true).copy(Bitmap.Config.RGB_565, false);
                                resizeBitmap = Bitmap.createScaledBitmap(preBitmap, 720, 720, false);
                                // The cache is released as soon as the copy exists.
                                squareLayout.setDrawingCacheEnabled(false);
                                squareLayout.destroyDrawingCache();
                                // bitmapToBytes runs before sendPaperPlane is called, so only the
                                // byte array is handed to the request; the reply is applied
                                // through posts to the UI handler.
                                ServiceProvider.sendPaperPlane(ImageUtil.bitmapToBytes(resizeBitmap),
                                        mContent, new INetResponse() {

                                            @Override
                                            public void onResponse(INetRequest request, JsonValue response) {
                                                JsonObject responseObject = (JsonObject) response;
                                                if (ServiceError.noError(responseObject)) {
                                                    // Numbers from total_count, female_count and
                                                    // male_count are cast to int, dropping any fraction,
                                                    // and passed on as the count, female_percent and
                                                    // male_percent extras.
                                                    final int count = (int) responseObject.getNum("total_count");
                                                    final int femalePercent = (int) responseObject.getNum("female_count");
                                                    final int malePercent = (int) responseObject.getNum("male_count");
                                                    AppInfo.getUiHandler().post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // The fragment may be gone by the time the reply
                                                            // arrives, so nothing is touched unless it is still
                                                            // alive.
                                                            if (Methods.isFragmentAlive(PaperPlaneEditFragment.this)) {
                                                                if (loadingMask != null && loadingMask.getVisibility() == View.VISIBLE) {
                                                                    loadingMask.setVisibility(View.GONE);
                                                                }
                                                                Intent data = new Intent();
                                                                data.putExtra("count", count);
                                                                data.putExtra("female_percent", femalePercent);
                                                                data.putExtra("male_percent", malePercent);
                                                                // Hands the counts back to the caller of start and
                                                                // closes the screen.
                                                                getActivity().setResult(Activity.RESULT_OK, data);
                                                                getActivity().finish();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    AppInfo.getUiHandler().post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            // On a server error the mask is hidden and the
                                                            // cursor and both buttons return, keeping the typed
                                                            // text and image for another try.
                                                            if (Methods.isFragmentAlive(PaperPlaneEditFragment.this)) {
                                                                if (loadingMask != null && loadingMask.getVisibility() == View.VISIBLE) {
                                                                    loadingMask.setVisibility(View.GONE);
                                                                }
                                                                contentEditText.setCursorVisible(true);
                                                                photoButton.setVisibility(View.VISIBLE);
                                                                submitButton.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                            } catch (OutOfMemoryError error) {
                                // An out-of-memory error while copying or scaling hides the mask
                                // so the screen can be used again and shows a toast.
                                error.printStackTrace();
                                if (loadingMask != null && loadingMask.getVisibility() == View.VISIBLE) {
                                    loadingMask.setVisibility(View.GONE);
                                }
                                AppMethods.showToast("手机运行内存不足，请稍后再试");
                            } finally {
                                // Runs on success and on out-of-memory alike, recycling both
                                // bitmaps once sendPaperPlane has returned or the error was
                                // caught; null or already recycled bitmaps are skipped.
                                if (resizeBitmap != null && !resizeBitmap.isRecycled()) {
                                    resizeBitmap.recycle();
                                }
                                if (preBitmap != null && !preBitmap.isRecycled()) {
                                    preBitmap.recycle();
                                }
                            }

                        }

                    }
                }, 500);

            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // The keyboard starts hidden and the window resizes when it opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Inflated without a parent; the FrameLayout cast requires the layout root to be a
        // FrameLayout.
        rootView = (FrameLayout) inflater.inflate(R.layout.paper_plane_edit_layout, null);
        // Needed for onCreateOptionsMenu to be called and the done action to appear.
        setHasOptionsMenu(true);
        mActionBar = ((ActionBarActivity)getActivity()).getSupportActionBar();
        if(mActionBar != null){
            mActionBar.setIcon(R.drawable.common_icon_back);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setHomeButtonEnabled(true);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle("纸飞机");
        }

        //view绑定

        squareLayout = (PublishSquareLayout) rootView.findViewById(R.id.avatar);
        previewImage = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.photo);
        clearButton = rootView.findViewById(R.id.clear);
        contentEditText = (EditText) rootView.findViewById(R.id.message);
        // The toggle_handwriting view is stored as submitButton and handled as the text toggle in
        // onClick.
        submitButton = rootView.findViewById(R.id.toggle_handwriting);
        toggleIcon = (ImageView) rootView.findViewById(R.id.toggle_icon);
        toggleLabel = (TextView) rootView.findViewById(R.id.toggle_label);
        loadingMask = rootView.findViewById(R.id.loading_mask);
        photoButton = (TextView) rootView.findViewById(R.id.take_photo);

        //dialog
        discardDialog = new AlertDialog.Builder(getActivity())
                .setMessage("确定要放弃编辑吗？")
                .setNegativeButton("继续编辑", null)
                .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the discard leaves through the activity's own back handling,
                        // which does not go through onKeyDown, so cancel is not called again.
                        getActivity().onBackPressed();
                    }
                })
                .create();
        //textwatcher
        mTextWatcher = new TextWatcher() {

            // Length after the previous change; changeLength is the signed difference, for example
            // 1 for a typed character, -1 for a deletion, or 5 for a five-character paste.
            private int previousLength = 0;
            private int changeLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                changeLength = s.length() - previousLength;
                previousLength = s.length();
                // Trimmed, so whitespace-only text counts as empty and keeps the clear button
                // invisible.
                mContent = s.toString().trim();
                if (TextUtils.isEmpty(mContent)) {
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enforces a 10-line limit; nothing happens at 10 lines or fewer.
                int lineCount = contentEditText.getLineCount();
                if (lineCount > 10) {
                    String str = editable.toString();
                    // A single typed character or a deletion: if the cursor is a caret strictly
                    // inside the text, the character just before it is removed (cursor 4 in a
                    // 9-character string drops index 3); otherwise the last character is removed.
                    if (changeLength <= 1) {
                        int selectionStart = contentEditText.getSelectionStart();
                        int selectionEnd = contentEditText.getSelectionEnd();
                        if (selectionStart == selectionEnd && selectionStart < str.length() && selectionStart > 0) {
                            str = str.substring(0, selectionStart - 1) + str.substring(selectionStart);
                        } else {
                            str = str.substring(0, editable.length() - 1);
                        }
                        // setText runs this watcher again on the shortened text, and the cursor is
                        // then moved to the end.
                        contentEditText.setText(str);
                        contentEditText.setSelection(contentEditText.getText().length());
                    } else {
                        // A larger insertion is cut at getLineEnd(10), the end offset of line
                        // index 10, and only if that offset is before the end of the text.
                        int lineEndIndex = contentEditText.getLayout().getLineEnd(10);
                        if (lineEndIndex < str.length()) {
                            str = str.substring(0, lineEndIndex);
                            contentEditText.setText(str);
                            contentEditText.setSelection(contentEditText.getText().length());
                        }
                    }
                }
            }
        };
        // The watcher is attached only after the dialog and views are bound, since its callbacks
        // use clearButton and contentEditText.
        contentEditText.addTextChangedListener(mTextWatcher);

        //view的点击事件
        squareLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        photoButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        loadingMask = rootView.findViewById(R.id.loading_mask);
        // The touch listener returns true, so every touch on the visible mask is consumed and the
        // views under it receive none.
        loadingMask.setFocusable(true);
        //在loading过程中，可以消耗掉所有的点击事件以停止下层的处理
        loadingMask.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        loadingMask.requestFocus();

        return rootView;
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // 这里统一处理回退事件
                cancel();
                break;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up button opens the same discard prompt and is consumed here.
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The initial image is loaded here because previewImage is only bound in onCreateView.
        loadPreviewImage();
    }

    private void loadPreviewImage() {
        // Without an image URI the preview keeps whatever the layout shows.
        if (imageUri != null) {
            previewImage.loadImage(imageUri.toString(), null, new BaseImageLoadingListener() {

                @Override
                public void onLoadingFailed(String url, RecyclingImageView view, LoadOptions options,
                        FailReason failReason) {
                    super.onLoadingFailed(url, view, options, failReason);
                    // A failed load shows the failure reason as a toast, after the default
                    // handling has run.
                    AppMethods.showToast(FailReason.getFailMessage(getActivity(), failReason, false));
                }
            });
        }
    }

}
