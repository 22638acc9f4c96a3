package com.obbebex.comics.screens;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbebex.comics.R;

import java.util.regex.Pattern;

public final class CopyrightDialogFragment extends DialogFragment {
    EditText emailEdit;
    EditText messageEdit;
    String deviceId;
    /**
     * Holds the prefilled account name until sendCopyrightReport overwrites it with the field's
     * text at send time.
     */
    String email;

    /**
     * Sends only when an e-mail, a message and a target fragment are all present; otherwise
     * nothing happens. The e-mail is the e-mail field's text, prefilled from an account below.
     */
    void sendCopyrightReport() {
        email = emailEdit.getText().toString();
        String message = messageEdit.getText().toString();
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(message)) {
            Fragment targetFragment = getTargetFragment();
            if (targetFragment != null) {
                Intent intent = new Intent("com.obbebex.comics.ACTION_COPYRIGHT");
                intent.putExtra("extra_device_id", deviceId);
                intent.putExtra("extra_email", email);
                intent.putExtra("extra_message", message);
                // Delivered as a direct call with the target request code and RESULT_OK; the
                // extras carry the device ID, e-mail and message under fixed keys.
                targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            }
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept as the report's device identifier and also written to the debug log.
        deviceId = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Log.d("CopyrightDialogFragment", "Device id = " + deviceId);

        Activity activity = getActivity();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
        dialogBuilder.title(R.string.copyright_title)
                .positiveText(R.string.copyright_button_send_caption)
                .onPositive(new DialogActionCallback(this));

        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_copyright_dialog,
                null);
        emailEdit = (EditText) v.findViewById(R.id.copyright_edit_text_email);
        messageEdit = (EditText) v.findViewById(R.id.copyright_edit_text_message);
        // Focus starts on the message field, leaving the e-mail field to the account prefill
        // below.
        messageEdit.requestFocus();

        dialogBuilder.customView(v, false);

        // Prefill the first account name that looks like an e-mail address
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(activity.getApplicationContext()).getAccounts();
        // The first account whose name matches wins; if none matches, the field stays empty.
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                email = account.name;
                emailEdit.setText(email);
                break;
            }
        }

        return dialogBuilder.build();
    }
}
