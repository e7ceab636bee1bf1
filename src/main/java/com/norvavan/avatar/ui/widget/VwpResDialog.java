/*
 * A dialog that offers a reward video and reports exactly one outcome to its listener. The unlock
 * button reports unClick. The close button, or a cancel by back or an outside touch, reports close
 * with the forced flag read at that moment. mReported makes sure only the first of these is
 * reported. In each case the dialog is dismissed first.
 */
package com.norvavan.avatar.ui.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.norvavan.avatar.R;
import com.norvavan.avatar.ext.ShowVideoAdsUtils;

/**
 * The reward-video gate: offers to watch a video to unlock the action. "看视频" reports unClick,
 * the close button (or back) reports close with whether the dialog is forced, in which case the
 * caller does not go on.
 */
public class VwpResDialog extends DialogFragment implements View.OnClickListener {

    public interface VwpUnlockListener {
        void unClick();

        void close(boolean forceRewardDialog);
    }

    private VwpUnlockListener mListener;
    /**
     * Set by the first report, so later taps or a following cancel report nothing.
     */
    private boolean mReported;

    public void setVwpUnlockListener(VwpUnlockListener listener) {
        mListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_vwp_res, container, false);
        // An empty text keeps the message that the layout already holds.
        String text = ShowVideoAdsUtils.getRewardVideoDialogText();
        if (!TextUtils.isEmpty(text)) {
            ((TextView) view.findViewById(R.id.vwp_msg_tv)).setText(text);
        }
        view.findViewById(R.id.vwp_unlock_btn).setOnClickListener(this);
        view.findViewById(R.id.vwp_close_btn).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vwp_unlock_btn) {
            // The dialog is dismissed before the listener runs, allowing state loss so this works
            // even after the host has saved its state.
            dismissAllowingStateLoss();
            if (!mReported && mListener != null) {
                mReported = true;
                mListener.unClick();
            }
        } else if (v.getId() == R.id.vwp_close_btn) {
            dismissAllowingStateLoss();
            reportClose();
        }
    }

    /**
     * Called for back or an outside touch; a dismiss from the buttons does not come through here.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        reportClose();
    }

    private void reportClose() {
        if (!mReported && mListener != null) {
            mReported = true;
            // The forced flag is read at the moment of closing, not when the dialog was created.
            mListener.close(ShowVideoAdsUtils.isForceRewardDialog());
        }
    }
}
