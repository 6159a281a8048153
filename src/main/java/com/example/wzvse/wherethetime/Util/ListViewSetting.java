/*
 * Binds string arrays to spinners and multiple-choice lists through ArrayAdapters that use the
 * platform's simple layouts. It also fixes a ListView's height to the sum of its measured rows
 * plus dividers, so the list shows its rows inside an outer scroll. The height methods differ only
 * in how many rows count and in the width spec used to measure each row. All of them go through
 * setHeight, which needs the adapter to be set first.
 */
package com.example.wzvse.wherethetime.Util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * Fills spinners and multiple-choice lists, and sizes lists that sit inside a scrolling screen.
 * Created in field initializers, so the constructor only keeps the activity.
 */
public class ListViewSetting {

    private Activity mActivity;

    public ListViewSetting(Activity activity) {
        mActivity = activity;
    }

    public void putData(Spinner spinner, String[] Items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.simple_spinner_item, Items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    public void putSelections(ListView listView, String[] Items) {
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<String>(mActivity, android.R.layout.simple_list_item_multiple_choice, Items));
    }

    public void putSelections(ListView listView, ArrayList<String> Items) {
        // Converts the list to an array and reuses the array version; the empty array only gives
        // toArray its element type.
        putSelections(listView, Items.toArray(new String[0]));
    }

    //按全部行设置高度
    public void setHeightBasedOnChildren(ListView listView) {
        // Integer.MAX_VALUE means no row limit, because setHeight caps the count at the adapter's
        // size.
        setHeightBasedOnChildren(listView, Integer.MAX_VALUE);
    }

    //按前 Rows 行设置高度
    public void setHeightBasedOnChildren(ListView listView, int Rows) {
        // With an unspecified width, each row is measured as if unbounded, so its text does not
        // wrap.
        setHeight(listView, Rows, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    }

    //行高各异（文字会折行）时，按屏幕宽度测量每一行
    public void setHeightBasedOnVariousChildren(ListView listView) {
        setHeight(listView, Integer.MAX_VALUE,
                View.MeasureSpec.makeMeasureSpec(new GetSize(mActivity).ScreenWidth, View.MeasureSpec.AT_MOST));
    }

    public void setHeightZero(ListView listView) {
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = 0;
        listView.setLayoutParams(params);
    }

    private void setHeight(ListView listView, int Rows, int WidthSpec) {
        ListAdapter adapter = listView.getAdapter();
        // Without an adapter there is nothing to measure, and the height is left as it was.
        if (adapter == null) return;
        int Count = Math.min(Rows, adapter.getCount());
        int Height = 0;
        for (int i = 0; i < Count; i++) {
            View item = adapter.getView(i, null, listView);
            // The height is left unconstrained so each row reports its full natural height; only
            // the width spec decides whether text wraps into taller rows.
            item.measure(WidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            Height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows. For example, 3 rows of 40 px with 2 px dividers give 120
        // + 2 × 2 = 124. The max keeps an empty list at 0.
        params.height = Height + listView.getDividerHeight() * Math.max(Count - 1, 0);
        listView.setLayoutParams(params);
    }
}
