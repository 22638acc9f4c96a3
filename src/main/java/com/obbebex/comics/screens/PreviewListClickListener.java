package com.obbebex.comics.screens;

final class PreviewListClickListener implements it.sephiroth.android.library.widget.w {

    final PreviewListInit outer;

    PreviewListClickListener(final PreviewListInit outer) {
        this.outer = outer;
    }

    /**
     * Thumbnail positions map one to one onto pager pages because both adapters use the same
     * count.
     */
    @Override
    public void a(final int position) {
        outer.activity.viewPager.setCurrentItem$2563266(position);
    }
}
