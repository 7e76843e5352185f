/*
 * Dialog built from the update layout with confirm and cancel buttons and a close icon. Only the
 * close icon dismisses on its own; the confirm and cancel actions come from listeners the caller
 * passes in. The setContentView overloads do nothing, leaving the layout from initView as the
 * content.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.free.wifi.update.R;

public class UpdateDialog extends Dialog {
	private TextView okButton;
	private TextView cancelButton;

	public UpdateDialog(Context context) {
		super(context, R.style.CustomDialog);
		initView();
	}

	private void initView() {
		View inflate = LayoutInflater.from(getContext()).inflate(R.layout.layout_update, null);
		this.okButton = (TextView) inflate.findViewById(R.id.btn_ok);
		this.cancelButton = (TextView) inflate.findViewById(R.id.btn_no);
		inflate.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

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
	 * A new listener replaces any earlier one. Clicks do not dismiss the dialog unless the
	 * listener does so.
	 */
	public void setConfirmListener(View.OnClickListener listener) {
		this.okButton.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		this.cancelButton.setOnClickListener(listener);
	}

}
