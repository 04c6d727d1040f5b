/*
 * Compound login view that inflates its own layout when constructed, shows the last saved phone
 * number with its middle digits masked, and exposes an agreement checkbox. Taps on the two
 * agreement links open their pages in a web view through UrlUtils. Taps on the one-key login
 * button and the other-login link go to the listener set with setGiuGuangLoginListener. All four
 * taps go through this view's own onClick.
 */
package com.nordavia.ai.view.main.login.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordavia.ai.R;
import com.nordavia.ai.lib_common_utils.SharedPreferencesUtil;
import com.nordavia.ai.lib_common_utils.StringUtils;
import com.nordavia.ai.utils.UrlUtils;

public class OneKeyLoginView extends RelativeLayout implements View.OnClickListener {

	private TextView tv_login_other;
	private TextView tv_phone;
	private CheckBox cbBtnAgree;
	private Button login_jiguang;
	private TextView id_tv_user_xieyi;
	private TextView id_tv_user_yinsi;
	private OnGiuGuangLoginListener listener;
	public static final String KEY_URL = "url";

	public void setGiuGuangLoginListener(OnGiuGuangLoginListener listener) {
		this.listener = listener;
	}

	public OneKeyLoginView(Context context) {
		super(context);
		init();
	}

	public OneKeyLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Attaching to this view makes the layout's children its own, so the findViewById calls
		// that follow can find them.
		LayoutInflater.from(getContext()).inflate(R.layout.activity_login_jiguang_layout, this, true);
		initViews();
		initListeners();
	}

	private void initViews() {
		tv_phone = findViewById(R.id.tv_phone);

		String phone = SharedPreferencesUtil.getStringData(SharedPreferencesUtil.SP_USER_NAME, "");
		// Masking happens only when the saved value is non-empty and passes
		// StringUtils.isMobileNO; otherwise tv_phone is left as inflated.
		if (!TextUtils.isEmpty(phone) && StringUtils.isMobileNO(phone)) {
			StringBuilder stringBuilder = new StringBuilder();
			// Indexes 0–2 and 7 onward are kept and indexes 3–6 become stars: "13812345678"
			// becomes "138****5678".
			for (int i = 0; i < phone.length(); i++) {
				if (i < 3) {
					stringBuilder.append(phone.charAt(i));
				} else if (i < 7) {
					stringBuilder.append("*");
				} else {
					stringBuilder.append(phone.charAt(i));
				}
			}
			tv_phone.setText(stringBuilder.toString());
		}
		login_jiguang = findViewById(R.id.login_jiguang);
		id_tv_user_xieyi = findViewById(R.id.id_tv_user_xieyi);
		id_tv_user_yinsi = findViewById(R.id.id_tv_user_yinsi);
		tv_login_other = findViewById(R.id.tv_login_other);
		cbBtnAgree = findViewById(R.id.id_login_check_btn);
	}

	/**
	 * Reads the agreement checkbox. onClick in this view never checks it, so callers decide
	 * whether login needs consent.
	 */
	public boolean isChecked() {
		return cbBtnAgree.isChecked();
	}

	public void setChecked(boolean isChecked) {
		cbBtnAgree.setChecked(isChecked);
	}

	private void initListeners() {
		login_jiguang.setOnClickListener(this);
		id_tv_user_xieyi.setOnClickListener(this);
		id_tv_user_yinsi.setOnClickListener(this);
		tv_login_other.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, with one case for each of the four views registered
		// in initListeners.
		switch (v.getId()) {
			case R.id.id_tv_user_xieyi:
				UrlUtils.goToWebView(getContext(), UrlUtils.getUserAgreementUrl());
				break;
			case R.id.id_tv_user_yinsi:
				UrlUtils.goToWebView(getContext(), UrlUtils.getPrivacyPolicyUrl());
				break;
			case R.id.tv_login_other:
				// Without a listener, taps on both login controls are ignored.
				if (null != listener) {
					listener.onOtherLogin();
				}
				break;
			case R.id.login_jiguang:
				if (null != listener) {
					listener.onJiGuangKeyLogin();
				}
				break;
			default:
				break;
		}
	}

	public interface OnGiuGuangLoginListener {
		void onOtherLogin();
		void onJiGuangKeyLogin();
	}
}
