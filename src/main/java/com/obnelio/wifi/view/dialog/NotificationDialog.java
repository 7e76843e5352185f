/*
 * Builds a CustomDialog-styled dialog whose layout has confirm, cancel and close controls. The
 * constructor inflates that layout once, and callers then attach click handlers through the three
 * setters. The public setContentView overloads are empty, so the layout set through the superclass
 * in initView stays the content.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.free.wifi.update.R;

public class NotificationDialog extends Dialog {
	private TextView okButton;
	private TextView cancelButton;
	private Context context;
	private ImageView closeButton;

	public NotificationDialog(Context context) {
		super(context, R.style.CustomDialog);
		this.context = context;
		initView();
	}

	private void initView() {
		// The layout is inflated with a null parent and then installed as the window content
		// directly.
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_natification_dialog, null);
		this.okButton = (TextView) inflate.findViewById(R.id.btn_ok);
		this.cancelButton = (TextView) inflate.findViewById(R.id.btn_no);
		this.closeButton = (ImageView) inflate.findViewById(R.id.iv_delete);

		super.setContentView(inflate);
	}

	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
	}

	@Override
	public void setContentView(View view) {
	}

	/**
	 * None of the three controls gets a listener in initView, so the dialog closes only if a
	 * passed listener calls dismiss itself.
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}

	public void setCloseListener(android.view.View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setCancelListener(android.view.View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

}
