package com.obbebex.comics.screens;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.obbebex.comics.R;

/**
 * Fills the detail views, then posts the button update to the root view.
 */
final class BindViewsRunnable implements Runnable {

    final ComicDetailsFragment activity;

    BindViewsRunnable(ComicDetailsFragment mActivity) {
        activity = mActivity;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(activity.details.getThumbnailUrl())) {
            // Without a thumbnail URL, the placeholder is shown directly.
            com.squareup.picasso.Picasso.with(activity.activity)
                    .load(activity.details.getThumbnailUrl())
                    .placeholder(R.drawable.comic_placeholder)
                    .error(R.drawable.comic_placeholder)
                    .into(activity.coverView, null);
        } else activity.coverView.setImageResource(R.drawable.comic_placeholder);

        activity.nameView.setText(activity.details.getName());

        // Colour only the label, not the value at the end
        Resources res = activity.getResources();
        ForegroundColorSpan span = new ForegroundColorSpan(res.getColor(R.color.comic_name_text_color));
        String stringValue = activity.getString(R.string.file_size_fmt, activity.details.getFileSize());
        SpannableString ss = new SpannableString(stringValue);
        // The span ends where the size value starts, which assumes the value closes the format.
        // Example: for "Size: 12 MB" with value "12 MB", 11 - 5 colours characters 0 to 6.
        ss.setSpan(span, 0, ss.length() - activity.details.getFileSize().length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        activity.fileSizeView.setText(ss);

        String des, desFmt;
        // The literal "no description" is treated the same as an empty description.
        if (!TextUtils.isEmpty(activity.details.getDescription())
                && !activity.details.getDescription().equals("no description")) {
            des = activity.details.getDescription();
            desFmt = activity.getString(R.string.description_fmt, des);
        }
        else {
            des = activity.getString(R.string.no_description_available);
            desFmt = activity.getString(R.string.description_fmt, des);
        }


        SpannableString ss2 = new SpannableString(desFmt);
        ss2.setSpan(span, 0, ss2.length() - des.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        activity.descriptionView.setText(ss2);

        activity.rootView.post(new ButtonUpdateRunnable(activity, activity.downloadQueued));
    }

}
