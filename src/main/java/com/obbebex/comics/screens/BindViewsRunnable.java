package com.obbebex.comics.screens;

import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.obbebex.comics.R;

/**
 * Fills the comic details fragment's views from its details object: cover image, name, file size
 * and description. It then posts a ButtonUpdateRunnable so the button label follows the current
 * downloadQueued flag.
 */
final class BindViewsRunnable implements Runnable {

    final ComicDetailsFragment fragment;

    BindViewsRunnable(ComicDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (!TextUtils.isEmpty(fragment.details.getThumbnailUrl())) {
            // Picasso shows the placeholder while loading and on error; an empty URL skips loading
            // and sets the placeholder directly.
            com.squareup.picasso.Picasso.with(fragment.activity)
                    .load(fragment.details.getThumbnailUrl())
                    .placeholder(R.drawable.comic_placeholder)
                    .error(R.drawable.comic_placeholder)
                    .into(fragment.coverView, null);
        } else fragment.coverView.setImageResource(R.drawable.comic_placeholder);

        fragment.nameView.setText(fragment.details.getName());

        // Colour only the label, not the value at the end
        Resources res = fragment.getResources();
        ForegroundColorSpan span = new ForegroundColorSpan(res.getColor(R.color.comic_name_text_color));
        String stringValue = fragment.getString(R.string.file_size_fmt, fragment.details.getFileSize());
        SpannableString fileSizeText = new SpannableString(stringValue);
        // The span covers everything before the size, so the formatted string must end with the
        // size. A 17-character string ending in a 5-character size colours characters 0 to 11.
        fileSizeText.setSpan(span, 0, fileSizeText.length() - fragment.details.getFileSize().length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);

        fragment.fileSizeView.setText(fileSizeText);

        String des, desFmt;
        // The literal "no description" counts as absent, like an empty or null description.
        if (!TextUtils.isEmpty(fragment.details.getDescription())
                && !fragment.details.getDescription().equals("no description")) {
            des = fragment.details.getDescription();
            desFmt = fragment.getString(R.string.description_fmt, des);
        }
        else {
            des = fragment.getString(R.string.no_description_available);
            desFmt = fragment.getString(R.string.description_fmt, des);
        }


        SpannableString descriptionText = new SpannableString(desFmt);
        // The same rule as the size line applies: the description must close the formatted text
        // for only the label to be coloured.
        descriptionText.setSpan(span, 0, descriptionText.length() - des.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        fragment.descriptionView.setText(descriptionText);

        fragment.rootView.post(new ButtonUpdateRunnable(fragment, fragment.downloadQueued));
    }

}
