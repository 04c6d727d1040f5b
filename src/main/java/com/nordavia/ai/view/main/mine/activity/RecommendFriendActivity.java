/*
 * Shows invite poster pages in a non-looping banner and lets the user save the current page to the
 * gallery or share it through WxShareManager. loadData asks AppShareModel for the invite prompt.
 * The success callback stores the prompt in currentInvitePrompt and builds the banner, and the
 * banner's page callback keeps currentBannerPosition and currentItemView up to date. Saving and
 * sharing both take a snapshot of currentItemView on the UI thread, write it from
 * ContextHolder.executorService and report back through runOnUiThread. Saving first checks the
 * storage permission; when it is refused, the user sees a toast or a dialog that leads to the app
 * settings.
 */
package com.nordavia.ai.view.main.mine.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ConvertUtils;
import com.nordavia.ai.R;
import com.nordavia.ai.adapter.RecommendFriendAdapter;
import com.nordavia.ai.lib_commin_ui.PromptDialogFragment;
import com.nordavia.ai.lib_commin_ui.base.BaseTitleActivity;
import com.nordavia.ai.lib_commin_ui.utils.CommonUiUtils;
import com.nordavia.ai.lib_commin_ui.utils.NoDoubleClickListener;
import com.nordavia.ai.lib_common_utils.ContextHolder;
import com.nordavia.ai.lib_common_utils.DesityUtil;
import com.nordavia.ai.lib_common_utils.StatusBarUtil;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppInvitePrompt;
import com.nordavia.ai.lib_network.interfacee.AppShareContract;
import com.nordavia.ai.lib_network.model.AppShareModel;
import com.nordavia.ai.lib_share.WxShareManager;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.utils.BannerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class RecommendFriendActivity extends BaseTitleActivity implements View.OnClickListener,
        AppShareContract.ActionInvitePromptView {

    /**
     * The request code used by checkStoragePermissionAndSave; onRequestPermissionsResult reacts
     * only to this code.
     */
    private static final int REQUEST_CODE_FOR_STORE_PERMISSIONS = 806;

    private RelativeLayout lay_back;
    private LinearLayout lay_save_image;
    private LinearLayout lay_wechat;
    private LinearLayout lay_wechat_friend;
    private TextView tv_share_indicator;
    private BannerViewPager banner;
    private AppShareModel appShareModel;
    /**
     * Stays null until the invite prompt loads successfully; saving and sharing refuse to run
     * while it is null.
     */
    private AppInvitePrompt currentInvitePrompt;
    /**
     * Set by the page callback; position 0 triggers a fresh tag lookup in saveCurrentItemAsImage
     * and shareToWeChat.
     */
    private int currentBannerPosition = 0;
    /**
     * The view of the currently selected page, which saving and sharing draw into a bitmap.
     */
    private View currentItemView;

    public static void start(Context context) {
        Intent destIntent = new Intent(context, RecommendFriendActivity.class);
        context.startActivity(destIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_friend);
        StatusBarUtil.transparencyBar(this);
        StatusBarUtil.statusBarLightMode(this);
        initVariables();
        initViews();
        initListeners();
        loadData();
    }

    private void initVariables() {
        // The model is given this activity, which implements the invite-prompt callbacks that
        // report the result.
        appShareModel = new AppShareModel(this);
    }

    private void initViews() {
        showTitleBar(false);
        tv_share_indicator = findViewById(R.id.tv_share_indicator);
        banner = findViewById(R.id.banner);
        lay_back = findViewById(R.id.lay_back);
        lay_save_image = findViewById(R.id.lay_save_image);
        lay_wechat = findViewById(R.id.lay_wechat);
        lay_wechat_friend = findViewById(R.id.lay_wechat_friend);
    }

    private void initListeners() {
        lay_back.setOnClickListener(this);
        lay_save_image.setOnClickListener(this);
        lay_wechat.setOnClickListener(this);
        lay_wechat_friend.setOnClickListener(this);
    }

    private void loadData() {
        // The loading dialog opened here is closed by whichever of the two invite-prompt callbacks
        // runs.
        showLoading(getString(R.string.txt_loading));
        appShareModel.invitePrompt();
    }

    @Override
    protected int getTitleTopMargin() {
        return DesityUtil.dip2px(RecommendFriendActivity.this, 40);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Dispatches by view id; the same ids are registered in initListeners, and the two share
        // buttons differ only in the timeline flag.
        if (id == R.id.lay_back) {
            finish();
        } else if (id == R.id.lay_save_image) {
            checkStoragePermissionAndSave();
        } else if (id == R.id.lay_wechat) {
            shareToWeChat(false);
        } else if (id == R.id.lay_wechat_friend) {
            shareToWeChat(true);
        }
    }

    @Override
    public void onActionInvitePromptSuccess(AppInvitePrompt appInvitePrompt) {
        closeLoading();
        currentInvitePrompt = appInvitePrompt;
        refreshUI(appInvitePrompt);
    }

    @Override
    public void onActionInvitePromptFailed(String msg) {
        // currentInvitePrompt stays null on failure, so later save or share taps show the
        // data-not-ready toast.
        closeLoading();
        ToastUtils.showLongText(msg);
    }

    private void refreshUI(AppInvitePrompt appInvitePrompt) {
        List<AppInvitePrompt.SceneConfigBean> sceneConfig = appInvitePrompt.getSceneConfig();
        // A null scene list becomes an empty one so that size() and the banner's create call get a
        // list to work with.
        if (sceneConfig == null) {
            sceneConfig = new ArrayList<>();
        } else {
            sceneConfig = appInvitePrompt.getSceneConfig();
        }
        // The counter starts at page 1 before any page callback has run and shows the current page
        // over the total.
        tv_share_indicator.setText("1/" + sceneConfig.size());
        int sw = getResources().getDisplayMetrics().widthPixels;
        int pw = ConvertUtils.dp2px(287);
        // The space left beside a 287 dp page, split in four and used as both the page margin and
        // the reveal width on each side. For example, a 1080 px wide screen at density 3 gives
        // (1080 − 861) / 4 = 54 px with integer division.
        int px = (sw - pw) / 4;
        RecommendFriendAdapter adapter = new RecommendFriendAdapter(appInvitePrompt.getOrg(), appInvitePrompt.getStudent());
        // A final copy of the list is needed because the page callback below reads its size.
        List<AppInvitePrompt.SceneConfigBean> finalSceneConfig = sceneConfig;
        banner.setIndicatorSliderGap(BannerUtils.dp2px(2))
                .setPageStyle(8)
                .setAutoPlay(false)
                .setCanLoop(false)
                .setPageMargin(px)
                .setRevealWidth(px, px)
                .registerLifecycleObserver(getLifecycle())
                .registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);
                        currentBannerPosition = position;
                        tv_share_indicator.setText((position + 1) + "/" + finalSceneConfig.size());
                        // each page view is tagged with its position
                        currentItemView = banner.findViewWithTag(currentBannerPosition);
                    }
                })
                .setIndicatorVisibility(View.GONE)
                .setAdapter(adapter)
                .create(sceneConfig);
    }

    private void checkStoragePermissionAndSave() {
        // With the permission already granted, saving starts at once; otherwise an explanation
        // view is shown while the system request is pending.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            saveCurrentItemAsImage();
        } else {
            CommonUiUtils.showPermissionMsgView(this, getString(R.string.txt_permission_tips),
                    getString(R.string.txt_request_write_store_permission_tips), null);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_FOR_STORE_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hides the explanation view opened before the request, whatever the result is.
        CommonUiUtils.hidePermissionMsgView();
        if (requestCode == REQUEST_CODE_FOR_STORE_PERMISSIONS) {
            // An empty result array, as when the request is cancelled, is treated as a refusal.
            if (grantResults.length > 0 &&
                    grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveCurrentItemAsImage();
            } else {
                // When no rationale should be shown, the user can only grant the permission in
                // settings, so a dialog that leads there is shown; otherwise a toast reports the
                // refusal.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showPermissionSettingsDialog();
                } else {
                    ToastUtils.showLongText(getString(R.string.storage_permission_denied));
                }
            }
        }
    }

    /**
     * Renders the selected page on the UI thread, writes it to the gallery on the executor, and
     * reports on the UI thread. Every exit path closes the loading dialog opened here.
     */
    private void saveCurrentItemAsImage() {
        if (currentInvitePrompt == null) {
            ToastUtils.showLongText(getString(R.string.data_not_ready));
            return;
        }

        showLoading(getString(R.string.generating_image));

        Bitmap bitmap;
        try {
            // For the first page, the view is looked up again by its tag instead of relying only
            // on the value that onPageSelected stored; other pages use the stored view.
            if (currentBannerPosition == 0) {
                currentItemView = banner.findViewWithTag(0);
            }
            View currentView = currentItemView;
            if (currentView == null) {
                closeLoading();
                ToastUtils.showLongText(getString(R.string.get_content_failed));
                return;
            }

            // The snapshot is taken on the calling UI thread because it draws the view; only
            // encoding and writing move to the executor.
            bitmap = getViewBitmap(currentView);
        } catch (Exception e) {
            e.printStackTrace();
            closeLoading();
            ToastUtils.showLongText(getString(R.string.save_image_error));
            return;
        }

        // The bitmap is recycled only after the gallery write returns, so the write never sees a
        // recycled bitmap.
        ContextHolder.executorService.execute(() -> {
            try {
                if (bitmap == null) {
                    runOnUiThread(() -> {
                        closeLoading();
                        ToastUtils.showLongText(getString(R.string.generate_image_failed));
                    });
                    return;
                }

                String imagePath = saveBitmapToGallery(bitmap);
                if (imagePath != null) {
                    runOnUiThread(() -> {
                        closeLoading();
                        ToastUtils.showLongText(getString(R.string.image_saved));
                    });
                } else {
                    runOnUiThread(() -> {
                        closeLoading();
                        ToastUtils.showLongText(getString(R.string.save_image_failed));
                    });
                }

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    closeLoading();
                    ToastUtils.showLongText(getString(R.string.save_image_error));
                });
            }
        });
    }

    private void shareToWeChat(boolean toTimeline) {
        // A null result from the install check ends the call before any loading dialog opens or
        // the prompt is checked.
        if (WxShareManager.initWxApiWithInstallCheck(this) == null) {
            return;
        }

        if (currentInvitePrompt == null) {
            ToastUtils.showLongText(getString(R.string.data_not_ready));
            return;
        }

        showLoading(getString(R.string.preparing_share));

        Bitmap bitmap;
        try {
            // For the first page, the view is looked up again by its tag, as in
            // saveCurrentItemAsImage.
            if (currentBannerPosition == 0) {
                currentItemView = banner.findViewWithTag(0);
            }
            View currentView = currentItemView;
            if (currentView == null) {
                closeLoading();
                ToastUtils.showLongText(getString(R.string.get_content_failed));
                return;
            }

            bitmap = getViewBitmap(currentView);
        } catch (Exception e) {
            e.printStackTrace();
            closeLoading();
            ToastUtils.showLongText(getString(R.string.share_error));
            return;
        }

        ContextHolder.executorService.execute(() -> {
            try {
                if (bitmap == null) {
                    runOnUiThread(() -> {
                        closeLoading();
                        ToastUtils.showLongText(getString(R.string.generate_image_failed));
                    });
                    return;
                }
                // The poster goes to a cache file rather than the gallery, so sharing needs no
                // storage permission.
                File imageFile = saveBitmapToTempFile(bitmap);
                if (imageFile == null || !imageFile.exists()) {
                    runOnUiThread(() -> {
                        closeLoading();
                        ToastUtils.showLongText(getString(R.string.prepare_share_content_failed));
                    });
                    return;
                }
                // The bitmap is recycled once the file is written; the share itself uses only the
                // file.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // The loading dialog is closed and the share is started back on the UI thread.
                runOnUiThread(() -> {
                    closeLoading();
                    performWeChatShare(imageFile, toTimeline);
                });

            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    closeLoading();
                    ToastUtils.showLongText(getString(R.string.share_error));
                });
            }
        });
    }

    /**
     * Tries three ways in turn: copying the drawing cache, drawing the view into a bitmap of its
     * current size, and finally measuring and drawing a detached copy. The finally block turns the
     * cache off again even if building it throws.
     */
    private Bitmap getViewBitmap(View view) {
        if (view == null) return null;
        Bitmap bitmap = null;
        try {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap cache = view.getDrawingCache();
            if (cache != null) {
                // The cache bitmap is copied because destroying the cache below frees it.
                bitmap = Bitmap.createBitmap(cache);
            }
        } finally {
            view.setDrawingCacheEnabled(false);
            view.destroyDrawingCache();
        }

        // Drawing directly needs a view that has already been laid out with a non-zero width and
        // height.
        if (bitmap == null && view.getWidth() > 0 && view.getHeight() > 0) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
        }
        if (bitmap == null) {
            bitmap = createViewCopy(view);
        }

        return bitmap;
    }

    private Bitmap createViewCopy(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // An unspecified spec lets the view report its natural size, which gives a bitmap size
        // even when the current layout size is zero.
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        // 创建Bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                view.getMeasuredWidth(),
                view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        // Lays the view out again at its earlier width and height, anchored at the origin, after
        // drawing at the measured size.
        view.layout(0, 0, width, height);

        return bitmap;
    }

    private String saveBitmapToGallery(Bitmap bitmap) {
        if (bitmap == null) return null;
        // The name is unique per millisecond, and the JPEG MIME type matches the compression
        // format used below.
        String fileName = "share_" + System.currentTimeMillis() + ".jpg";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From Q on, RELATIVE_PATH places the file under Pictures/NordaVia without the storage
        // permission. Before Q, the permission is checked and the directory is created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            String relativePath = Environment.DIRECTORY_PICTURES + "/NordaVia";
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath);
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Before Q, a missing permission or a directory that can't be created makes the
                // save return null, which the caller reports as a failed save.
                return null;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "NordaVia");
            if (!dir.exists()) {
                if (!dir.mkdirs()) {
                    return null;
                }
            }
        }
        Uri imageUri = null;
        try {
            // The row is inserted before writing, so a stream that can't be opened or an IOException
            // while writing deletes it again rather than leaving an empty entry.
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (imageUri == null) {
                return null;
            }

            try (OutputStream outputStream = getContentResolver().openOutputStream(imageUri)) {
                if (outputStream == null) {
                    getContentResolver().delete(imageUri, null, null);
                    return null;
                }
                // JPEG at quality 90; the returned string is the content URI of the new gallery
                // row, not a file path.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
                return imageUri.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (imageUri != null) {
                getContentResolver().delete(imageUri, null, null);
            }
            return null;
        }
    }

    private File saveBitmapToTempFile(Bitmap bitmap) {
        if (bitmap == null) return null;
        try {
            // Prefers the app's external cache and falls back to internal cache when external
            // storage is unavailable; createTempFile adds a unique part to the name.
            File cacheDir = getExternalCacheDir();
            if (cacheDir == null) {
                cacheDir = getCacheDir();
            }
            File imageFile = File.createTempFile("share_temp_", ".jpg", cacheDir);
            FileOutputStream fos = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            fos.close();

            return imageFile;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void performWeChatShare(File imageFile, boolean toTimeline) {
        // scene 1 shares to the timeline, 0 to a chat
        WxShareManager.shareWithUM(this, imageFile, toTimeline ? 1 : 0);
    }

    private void showPermissionSettingsDialog() {
        // The dialog offers "later", which only dismisses it, and "settings", which opens this
        // app's details screen.
        PromptDialogFragment permissionTipsDialogFragment = new PromptDialogFragment(this);
        permissionTipsDialogFragment.setTitle(R.string.txt_deny_permission_storage_tips)
                .setContent(R.string.txt_deny_permission_storage_tips1)
                .setMissText(R.string.txt_talk_later)
                .setSureText(R.string.txt_settings)
                .setMissOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        permissionTipsDialogFragment.dismiss();
                    }
                })
                .setSureOnClickListener(new NoDoubleClickListener() {
                    @Override
                    protected void onNoDoubleClick(View view) {
                        try {
                            Uri packageUri = Uri.fromParts("package",
                                    getApplicationContext().getPackageName(), null);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                            // The settings screen is started only if some activity can handle the
                            // intent; the finally block dismisses the dialog in every case,
                            // including when an exception leads to the toast.
                            if (getPackageManager().resolveActivity(intent, 0) != null) {
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            ToastUtils.showLongText(getString(R.string.txt_not_found_settings));
                        } finally {
                            permissionTipsDialogFragment.dismiss();
                        }
                    }
                });
        permissionTipsDialogFragment.show(getSupportFragmentManager(), "permission_dialog");
    }
}
