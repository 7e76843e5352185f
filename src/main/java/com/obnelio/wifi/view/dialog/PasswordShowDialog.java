/*
 * Shows the stored password for an access point and copies it to the clipboard on confirm. The
 * constructor opens an AccessPointRepository and keeps an optional ad view, then builds the
 * layout. initView looks up the entity by BSSID and fills the password text only when a non-empty
 * password is stored. Ok copies the shown text and dismisses, while cancel and close only dismiss.
 * The clipboard manager is looked up after initView and is used only in the ok click handler,
 * which runs later.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.free.wifi.update.R;
import com.obnelio.wifilib.bean.AccessPoint;
import com.obnelio.wifilib.database.AccessPointRepository;
import com.obnelio.wifilib.database.store.APEntity;

public class PasswordShowDialog extends Dialog {
	private TextView titleView;
	private TextView passwordView;
	private TextView okButton;
	private TextView cancelButton;
	private AccessPoint accessPoint;
	private RelativeLayout adsLayout;
	private View adView;
	private String defaultTitle;
	private ClipboardManager clipboardManager;
	private AccessPointRepository apDatabase;

	public PasswordShowDialog(Context context, AccessPoint accessPoint, View view) {
		super(context, R.style.CustomDialog);
		// The repository and ad view are assigned before initView because initView reads both.
		this.apDatabase = new AccessPointRepository(context);
		this.accessPoint = accessPoint;
		this.adView = view;
		initView();

		this.clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private void initView() {
		View layoutView = LayoutInflater.from(getContext()).inflate(R.layout.layout_show_password, null);

		this.titleView = (TextView) layoutView.findViewById(R.id.tv_shave_title);
		this.passwordView = (TextView) layoutView.findViewById(R.id.et_shave);
		this.adsLayout = (RelativeLayout) layoutView.findViewById(R.id.rl_ads);
		// A null view hides the ads container; otherwise the view is added and shown. addView
		// throws if the view already has a parent.
		if (this.adView == null) {
			this.adsLayout.setVisibility(View.GONE);
		} else {
			this.adsLayout.addView(this.adView);
			this.adsLayout.setVisibility(View.VISIBLE);
		}

		APEntity entity = this.apDatabase.loadEntity(this.accessPoint.getBssid());
		// With no entity or an empty stored password, the field keeps the text the layout defines.
		if (entity != null && !TextUtils.isEmpty(entity.getPassword())) {
			this.passwordView.setText(entity.getPassword());
		}

		this.okButton = (TextView) layoutView.findViewById(R.id.btn_ok);
		this.cancelButton = (TextView) layoutView.findViewById(R.id.btn_no);
		this.okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyPassword();
				dismiss();
			}
		});
		this.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		if (!TextUtils.isEmpty(this.accessPoint.getSsid())) {
			this.titleView.setText(this.accessPoint.getSsid());
		}

		// A non-null default title overrides the SSID title set above.
		String defaultTitle = getDefaultTitle();
		if (defaultTitle != null) {
			this.titleView.setText(defaultTitle);
		}

		layoutView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		super.setContentView(layoutView);
	}

	public String getDefaultTitle() {
		if (this.defaultTitle != null)
			return this.defaultTitle;

		return null;
	}

	private void copyPassword() {
		// Copies whatever the password field shows at click time, under the clip label "text". If
		// nothing was loaded, that is the layout's own text.
		ClipData cd = ClipData.newPlainText("text", this.passwordView.getText());
		this.clipboardManager.setPrimaryClip(cd);
	}

	/**
	 * All three overloads are empty, so the layout from initView cannot be replaced from outside.
	 */
	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}
}
