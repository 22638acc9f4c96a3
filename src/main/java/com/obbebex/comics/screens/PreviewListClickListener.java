package com.obbebex.comics.screens;

final class PreviewListClickListener implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {

    final PreviewListInit outer;

    PreviewListClickListener(final PreviewListInit outer) {
        this.outer = outer;
    }

    /**
     * Thumbnail positions map one to one onto pager pages because both adapters use the same
     * count.
     */
    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, android.view.View view, final int position, long id) {
        outer.activity.viewPager.setCurrentItem(position);
    }
}
