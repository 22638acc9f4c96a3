/*
 * Shows a dialog about the comic held by the host PreviewActivity: its name as the title, a
 * readable file size, the bare file name and the description, with one OK button. Every value is
 * read from the activity's comic field when the dialog is built, so that field must already be
 * set.
 */
package com.obbebex.comics.screens;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obbebex.comics.R;
import com.obbebex.comics.model.Comic;

import java.io.File;
import java.text.DecimalFormat;

public final class AboutDialogFragment extends DialogFragment {

    PreviewActivity activity;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a PreviewActivity; any other activity makes this cast throw.
        activity = (PreviewActivity) getActivity();

        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
        Comic comic = activity.comic;
        dialogBuilder.title(comic.name);
        dialogBuilder.positiveText(android.R.string.ok);

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_about, null);
        dialogBuilder.customView(v, false);

        TextView size = (TextView) v.findViewById(R.id.about_dialog_text_view_size);
        long fileSize = comic.fileSize;
        String hrSize;
        if (fileSize <= 0) hrSize = "0";
        else {
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            // Finds the power of 1024 that fits. 1536 bytes gives log10(1536)/log10(1024) ≈ 1.06,
            // so 1 group and "1.5 KB". 1000 bytes gives ≈ 0.997, so 0 groups and "1,000 B".
            int digitGroups = (int) (Math.log10(fileSize) / Math.log10(1024));
            hrSize = new DecimalFormat("#,##0.#").format(fileSize / Math
                    .pow(1024, digitGroups)) + " " + units[digitGroups];
        }
        size.setText(hrSize);

        TextView filename = (TextView) v.findViewById(R.id.about_dialog_text_view_filename);
        // Only the last path segment is shown, behind a fixed prefix.
        filename.setText("../" + new File(comic.filename).getName());

        TextView description = (TextView) v.findViewById(R.id.about_dialog_text_view_description);
        if (TextUtils.isEmpty(comic.description)) {
            description.setText(R.string.about_dialog_no_description_string);
        } else description.setText(comic.description);

        return dialogBuilder.build();
    }


}
