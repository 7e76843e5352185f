/*
 * Asks for a password for one access point and starts a connection with it. The constructor
 * inflates the layout and wires the controls. Confirm stays disabled until the text watcher sees
 * at least eight characters; it then runs connectAp and dismisses, while close and cancel only
 * dismiss. connectAp hands the SSID, BSSID, security and trimmed password to the shared wifi
 * manager and stores the BSSID in preferences. If a connect started and the owner activity
 * implements ConnectCallback, connectAp reports to it. An eye icon switches the field between
 * masked and visible text.
 */
package com.obnelio.wifi.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.free.wifi.update.R;
import com.obnelio.wifi.callback.ConnectCallback;
import com.obnelio.wifilib.ZoomyWifiFacade;
import com.obnelio.wifilib.bean.AccessPoint;

public class PasswordInputDialog extends Dialog implements View.OnClickListener {
	private String defaultTitle;
	private ImageView showPasswordIcon;
	private TextView titleView;
	private TextView okButton;
	private TextView cancelButton;

	private EditText passwordEdit;
	private AccessPoint accessPoint;

	public PasswordInputDialog(Context context, AccessPoint accessPoint) {
		super(context, R.style.CustomDialog);
		this.accessPoint = accessPoint;
		initView();
	}

	private void initView() {
		View rootView = LayoutInflater.from(getContext()).inflate(R.layout.layout_shave_password, null);

		titleView = (TextView) rootView.findViewById(R.id.tv_shave_title);
		showPasswordIcon = (ImageView) rootView.findViewById(R.id.iv_shave);
		this.passwordEdit = (EditText) rootView.findViewById(R.id.et_shave);
		okButton = (TextView) rootView.findViewById(R.id.btn_ok);
		cancelButton = (TextView) rootView.findViewById(R.id.btn_no);
		// Starts in the same disabled colour and state the watcher uses below eight characters, so
		// an empty field cannot be confirmed.
		okButton.setTextColor(getContext().getResources().getColor(R.color.lincolor));
		okButton.setEnabled(false);
		okButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The connect starts while the field still holds the typed text, and only then is
				// the dialog dismissed.
				connectAp();
				dismiss();
			}

		});
		rootView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}

		});

		// TextUtils.isEmpty covers both null and empty, and in either case the title text from the
		// layout stays.
		if (!TextUtils.isEmpty(accessPoint.getSsid())) {
			titleView.setText(accessPoint.getSsid());
		}

		showPasswordIcon.setOnClickListener(this);
		// A non-null default title replaces the SSID set just above.
		String defaultTitle = getDefaultTitle();
		if (defaultTitle != null) {
			titleView.setText(defaultTitle);
		}

		PasswordTextWatcher textWatcher = new PasswordTextWatcher();
		this.passwordEdit.addTextChangedListener(textWatcher);

		// Asks for the soft keyboard when the window gets focus, and for the window to resize so
		// the dialog stays above the keyboard.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The superclass method is called directly because this class overrides every
		// setContentView overload with an empty body.
		super.setContentView(rootView);
	}

	/**
	 * As a side effect, the cursor moves to the end of the text; getPassword goes through this
	 * method, so each password read also resets the selection.
	 */
	public View getInputView() {
		passwordEdit.setSelection(this.passwordEdit.getText().length());
		return this.passwordEdit;
	}

	/**
	 * Leading and trailing spaces are removed, so "  secret12 " is sent as "secret12".
	 */
	public String getPassword() {
		return ((EditText) getInputView()).getText().toString().trim();
	}

	public String getDefaultTitle() {
		if (this.defaultTitle != null)
			return this.defaultTitle;
		return null;
	}

	private void connectAp() {
		Logger.info("tryToConnectAp");
		// The returned flag gates the owner callback below, and that callback reads the password
		// again in the same trimmed form.
		boolean connecting = ZoomyWifiFacade.getWifiManager().connectShareNetwork(accessPoint.getSsid(), accessPoint.getBssid(), accessPoint.getSecurity(), getPassword());
		// The BSSID is stored whether or not the manager reported a started connect.
		Prefs.putString("Wifi_Share_Bssid", accessPoint.getBssid());
		// The host activity follows a started connect as it does for its own taps.
		if (connecting && getOwnerActivity() instanceof ConnectCallback) {
			((ConnectCallback) getOwnerActivity()).onConnectResult(accessPoint.getSsid(), getPassword(), true);
		}
	}

	/**
	 * Calls from outside leave the layout installed in initView in place.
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

	@Override
	public void onClick(View v) {
		// Only the eye icon is registered with this listener, so only its id is handled.
		switch (v.getId()) {
			case R.id.iv_shave:
				// The type is read before the toggle, so the icon choice follows the old state. A
				// field that was visible becomes masked and shows see_ico_b; otherwise it becomes
				// visible and shows see_ico_y.
				int inputType = this.passwordEdit.getInputType();
				toggleInputType(inputType);
				// Puts the cursor back at the end of the text after the type change.
				this.passwordEdit.setSelection(this.passwordEdit.getText().length());
				if( isPlainText(inputType) ) {
					showPasswordIcon.setImageResource(R.drawable.see_ico_b);
				} else {
					showPasswordIcon.setImageResource(R.drawable.see_ico_y);
				}
				break;
		}
	}

	// Switches the field between a visible and a masked password
	private void toggleInputType(int rawInputType){
		// Only this exact value, which the else branch itself sets, counts as visible. Any other
		// type, including the masked class-plus-variation value, is switched to visible.
		if( rawInputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD ) {
			this.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			this.passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	/**
	 * Uses the same exact-value test as toggleInputType, so the two agree on which state the field
	 * was in.
	 */
	private boolean isPlainText(int rawInputType) {
		if( rawInputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD )
			return true;

		return false;
	}

	// Enables the confirm button only once the password has at least 8 characters
	class PasswordTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Counts the untrimmed text: 7 characters keep the button in lincolor and disabled,
			// and 8 turn it blueColor and enable it.
			if (s.length() < 8) {
				okButton.setTextColor(getContext().getResources().getColor(
						R.color.lincolor));
				okButton.setEnabled(false);
			} else {
				okButton.setTextColor(getContext().getResources().getColor(
						R.color.blueColor));
				okButton.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

	}
}
