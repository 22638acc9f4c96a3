package com.obbebex.comics.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Grid cell of the local catalog: cover above title. A checked cell is tinted, so the multi-select
 * shows which comics are chosen.
 */
public class ComicGridItemView extends LinearLayout implements Checkable {
    private static final int CHECKED_COLOR = 0x6633B5E5;

    private final RecyclingImageView imageView;
    private final TextView textView;
    private boolean checked;

    public ComicGridItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        int padding = Math.round(4 * density);
        setPadding(padding, padding, padding, padding);

        imageView = new RecyclingImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, Math.round(140 * density)));

        textView = new TextView(context);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public RecyclingImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setBackgroundColor(checked ? CHECKED_COLOR : Color.TRANSPARENT);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
