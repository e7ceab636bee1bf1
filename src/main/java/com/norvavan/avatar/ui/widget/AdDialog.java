/*
 * Dialog that shows a native ad: on creation it inflates dialog_ad and asks the ADTool native
 * wrapper to load an ad view into its FrameLayout.
 */
package com.norvavan.avatar.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.norvavan.avatar.R;
import com.ark.adkit.polymers.polymer.ADTool;

public class AdDialog extends AlertDialog {

    private Activity mActivity;
    public AdDialog(@NonNull Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        // The cast throws ClassCastException unless the dialog is built with an Activity, which
        // the ad loader needs.
        mActivity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad);
        FrameLayout layout = findViewById(R.id.ad);
        ADTool.getADTool().getManager().getNativeWrapper().loadNativeUpView(mActivity, layout);
    }
}
