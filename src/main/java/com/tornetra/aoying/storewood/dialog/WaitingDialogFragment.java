/*
 * Wraps WaitingDialog in a DialogFragment so it survives recreation. The main message travels in
 * the arguments under "massage". The sub-message lives in a field and is saved under
 * "sub_massage". onCreateDialog builds the dialog from both, and setSubMessage updates the field
 * and any live dialog.
 */
package com.tornetra.aoying.storewood.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

public class WaitingDialogFragment extends DialogFragment {

    private CharSequence subMessage;

    private WaitingDialog dialog;

    public static WaitingDialogFragment newInstance(CharSequence message) {
        Bundle args = new Bundle();
        args.putCharSequence("massage", message);
        WaitingDialogFragment fragment = new WaitingDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence message = getArguments().getCharSequence("massage");
        WaitingDialog.Builder builder = new WaitingDialog.Builder(getContext());
        builder.setMessage(message);
        // A field that is already set wins; the saved value is used only when recreation left the
        // field null.
        if (savedInstanceState != null && subMessage == null) {
            subMessage = savedInstanceState.getCharSequence("sub_massage");
        }
        if (subMessage != null) {
            builder.setSubMessage(subMessage);
        }
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("sub_massage", subMessage);
    }

    public void setSubMessage(CharSequence message) {
        subMessage = message;
        // Before onCreateDialog only the field is set, and it is applied when the dialog is built.
        if (dialog != null) {
            dialog.setSubMessage(message);
        }
    }
}
