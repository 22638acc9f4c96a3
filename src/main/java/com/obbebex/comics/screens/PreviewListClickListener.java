/*
 * Tapping a thumbnail in the horizontal preview list moves the activity's view pager to the same
 * position, since both count items the same way.
 */
package com.obbebex.comics.screens;

final class PreviewListClickListener implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener {

    final PreviewListInit listInit;

    PreviewListClickListener(final PreviewListInit listInit) {
        this.listInit = listInit;
    }

    @Override
    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, android.view.View view, final int position, long id) {
        listInit.activity.viewPager.setCurrentItem(position);
    }
}
