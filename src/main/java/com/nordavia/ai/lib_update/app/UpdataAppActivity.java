/*
 * Shows a pending app update and hands the user's choice back through EventBus. start() copies the
 * update info into Intent extras and skips opening a page while an undestroyed one from the same
 * Application is still referenced; onCreate stores itself in the static weak reference and fills
 * the views from those extras. The update button starts UpdateHelper's download and then
 * continues, the later button and Back simply continue, and continuing posts the event and
 * finishes. A forced update hides the later button and ignores Back, and an empty download URL
 * keeps the page open.
 */
package com.nordavia.ai.lib_update.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_base.model.EventObject;
import com.nordavia.ai.lib_commin_ui.base.BaseActivity;
import com.nordavia.ai.lib_common_utils.ToastUtils;
import com.nordavia.ai.lib_network.bean.AppGetUpdateInfo;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

/**
 * 升级页：立即更新（后台下载，完成后安装）或以后再说（强制更新时没有）。
 * 用户做出选择后发 EventObject("UpdataAppActivity")，启动页据此继续。
 */
public class UpdataAppActivity extends BaseActivity implements View.OnClickListener {

    private static final String EXTRA_VERSION_NAME = "extra_version_name";
    private static final String EXTRA_CONTENT = "extra_content";
    private static final String EXTRA_DOWNLOAD_URL = "extra_download_url";
    private static final String EXTRA_IS_FORCE = "extra_is_force";

    /**
     * 当前的升级页，同一 Application 里销毁前一直算作打开。页面关闭时下层页面先 onResume 再销毁本页，
     * 启动页在 onResume 里再次调用升级组件时不会重复打开。
     */
    private static WeakReference<UpdataAppActivity> showingActivity = new WeakReference<>(null);

    private TextView tv_update_version;
    private TextView tv_update_content;
    private Button btn_update;
    private Button btn_later;
    /**
     * Read once from the extras in initViews and checked by onBackPressed to decide whether Back
     * may close the page.
     */
    private boolean isForce;

    public static void start(Context context, AppGetUpdateInfo info) {
        UpdataAppActivity showing = showingActivity.get();
        // A new page opens when any check fails: the reference is cleared, the page is destroyed,
        // or it belongs to a different Application.
        if (showing != null && !showing.isDestroyed() && showing.getApplication() == context.getApplicationContext()) {
            return;
        }
        Intent intent = new Intent(context, UpdataAppActivity.class);
        intent.putExtra(EXTRA_VERSION_NAME, info.getVersion_name());
        intent.putExtra(EXTRA_CONTENT, info.getContent());
        intent.putExtra(EXTRA_DOWNLOAD_URL, info.getDownload_url());
        // Only is_force equal to 1 counts as forced; any other value, such as 0 or 2, shows the
        // later button.
        intent.putExtra(EXTRA_IS_FORCE, info.getIs_force() == 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on each creation, so a recreated page replaces the reference; being weak, it does
        // not keep a finished page in memory.
        showingActivity = new WeakReference<>(this);
        setContentView(R.layout.activity_update_app);
        initViews();
        initListeners();
    }

    private void initViews() {
        // A missing extra defaults to false, which shows the later button and lets Back close the
        // page.
        isForce = getIntent().getBooleanExtra(EXTRA_IS_FORCE, false);
        tv_update_version = findViewById(R.id.tv_update_version);
        tv_update_content = findViewById(R.id.tv_update_content);
        btn_update = findViewById(R.id.btn_update);
        btn_later = findViewById(R.id.btn_later);
        // String concatenation turns a missing version extra into the text null.
        tv_update_version.setText("发现新版本 " + getIntent().getStringExtra(EXTRA_VERSION_NAME));
        tv_update_content.setText(getIntent().getStringExtra(EXTRA_CONTENT));
        btn_later.setVisibility(isForce ? View.GONE : View.VISIBLE);
    }

    private void initListeners() {
        btn_update.setOnClickListener(this);
        btn_later.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_update) {
            String downloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);
            // An empty or missing URL shows a toast and returns before goOn, so the page stays
            // open and the user can still pick later if not forced.
            if (TextUtils.isEmpty(downloadUrl)) {
                ToastUtils.showText(getString(R.string.txt_url_empty));
                return;
            }
            // The download runs in the background; the page continues straight away without
            // waiting for it to finish.
            UpdateHelper.download(this, downloadUrl);
            ToastUtils.showText("正在下载新版本，完成后将提示安装");
            goOn();
        } else if (id == R.id.btn_later) {
            goOn();
        }
    }

    private void goOn() {
        // Listeners recognise this event by the string passed to EventObject, so changing it
        // breaks whatever continues after this page.
        EventBus.getDefault().post(new EventObject("UpdataAppActivity"));
        finish();
    }

    @Override
    public void onBackPressed() {
        // 强制更新时只能选择更新
        if (isForce) {
            return;
        }
        // Outside a forced update, Back behaves exactly like the later button.
        goOn();
    }
}
