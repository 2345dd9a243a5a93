/*
 * Contract a screen implements to supply the row count, ids, DataRow items and row views to
 * DataAdapter.
 */
package com.bramelio.plugin.view.template.source;

import android.view.View;

/**
  数据源，由不同的界面实现这个接口数据
 */
public interface DataSource {
    /**
      获得数据集合元素数目
     */
    public int getCount();

    public long getItemId(int i);

    /**
      得到当前的行元素
     */
    public DataRow getItem(int i);

    /**
      添加到view
     */
    public View getView(int i, View view);
}
