/*
 * Exposes a DataSource to Android list widgets by passing each BaseAdapter call straight to it.
 */
package com.bramelio.plugin.view.template.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bramelio.plugin.view.template.source.DataSource;

/**
  adapter：绑定数据源到制定的UI
 */
public final class DataAdapter extends BaseAdapter {

    private DataSource source;

    public DataAdapter(DataSource dataSource) {
        source = dataSource;
    }

    @Override
    public final int getCount() {
        return source.getCount();
    }

    @Override
    public final long getItemId(int position) {
        return source.getItemId(position);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The parent argument is dropped; the source sees only the position and the recycled view.
        return source.getView(position, convertView);
    }

    @Override
    public final Object getItem(int position) {
        return source.getItem(position);
    }

}
