/*
 * Dialog that asks the user to grant device-admin rights, with a timestamp in Prefs limiting how
 * often it is offered. Constructing the dialog records the current time. shouldShow allows a new
 * one only on Lollipop or later, when admin is not yet active and more than 30 minutes have passed
 * since that time. Confirming starts the system add-admin screen through DeviceAdminHelper, and
 * both buttons close the dialog.
 */
package com.obnelio.wifi.deviceadmin;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.common.util.Logger;
import com.obnelio.common.util.Prefs;
import com.obnelio.free.wifi.update.R;

public class DeviceAdminDialog extends Dialog {

    private static String SHOW_TIMES_KEY = "device_manager_dialog_show_times";
    private static String LAST_TIME_KEY = "device_manager_dialog_last_time";

    private TextView okButton;
    private TextView noButton;

    public DeviceAdminDialog(Context context) {
        super(context, R.style.CustomDialog);
        initViews();
        // The time is saved when the dialog is built, not when it is shown, so creating it starts
        // the 30-minute wait even if show is never called.
        long showTime = System.currentTimeMillis();
        Prefs.putLong(LAST_TIME_KEY, showTime);
    }

    private void initViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_device_admin_dialog, null);
        okButton = (TextView) contentView.findViewById(R.id.btn_ok);
        noButton = (TextView) contentView.findViewById(R.id.btn_no);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DeviceAdminHelper(getContext()).requestAdmin();
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        super.setContentView(contentView);
    }

    public static boolean shouldShow(Context context) {
        boolean should = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeviceAdminHelper adminHelper = new DeviceAdminHelper(context);
            if (adminHelper.isSupported() && !adminHelper.isAdminActive()) {
                Logger.info("can show");
                // A missing key reads as 0, so the first check passes. A gap of 1,860,000 ms (31
                // minutes) is over 30 * 60 * 1000 = 1,800,000 and allows the dialog; a gap of
                // exactly 1,800,000 does not.
                long lastTime = Prefs.getLong(LAST_TIME_KEY, 0);
                long current = System.currentTimeMillis();
                Logger.info(current - lastTime < 30 * 60 * 1000L);
                if (current - lastTime > 30 * 60 * 1000L) {
                    should = true;
                }
            }
        }

        return should;
    }

}
