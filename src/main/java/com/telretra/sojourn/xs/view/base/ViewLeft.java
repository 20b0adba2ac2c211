/*
 * Inflates a list layout into itself and binds a TextAdapter over the caller's list. On a row tap
 * it first highlights that row and then passes the row's text to the listener. The selection is
 * kept only as a position, so it refers to whatever label sits at that index.
 */
package com.telretra.sojourn.xs.view.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telretra.sojourn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice option list shown under an ExpandTabView tab. A tap marks the row and reports
 * its label text. The adapter works on the very list handed in (no copy), so a label changed
 * through the adapter is also what the caller's list holds.
 */
public class ViewLeft extends LinearLayout {

    public interface OnSelectListener {
        void getValue(String label);
    }

    /**
     * Public so that screens can rename or replace the options through its methods.
     */
    public final TextAdapter adapter;
    private OnSelectListener mOnSelectListener;

    public ViewLeft(Context context, ArrayList<String> items) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_left, this, true);
        ListView listView = (ListView) findViewById(R.id.view_left_list);
        adapter = new TextAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added to this ListView, so the clicked position is also the
                // index in the adapter's list.
                adapter.setSelectedPosition(position);
                if (mOnSelectListener != null) {
                    mOnSelectListener.getValue(adapter.getItem(position));
                }
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    public static class TextAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private List<String> mList;
        /**
         * -1 means no row is highlighted; a position beyond the end of a new list after
         * setAllDataChanged also matches no row.
         */
        private int mSelectedPosition = -1;

        TextAdapter(Context context, List<String> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        public void setSelectedPosition(int position) {
            mSelectedPosition = position;
            notifyDataSetChanged();
        }

        /** 修改某一项的文字（写入共享的列表） */
        public void setDataChanged(int index, String label) {
            // An index outside the list is ignored without an error.
            if (index >= 0 && index < mList.size()) {
                mList.set(index, label);
                notifyDataSetChanged();
            }
        }

        /** 换成新的选项列表；与调用方共用该列表 */
        public void setAllDataChanged(List<String> list) {
            // The selected position is not reset, so the row at the old index in the new list is
            // highlighted.
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the colors of the row it showed before, so both colors are set
            // on every call, selected or not.
            TextView tv = (TextView) (convertView != null ? convertView
                    : mInflater.inflate(R.layout.view_left_item, parent, false));
            tv.setText(mList.get(position));
            boolean selected = position == mSelectedPosition;
            tv.setTextColor(selected ? 0xffff6600 : 0xff333333);
            tv.setBackgroundColor(selected ? 0xfffff3e8 : 0xffffffff);
            return tv;
        }
    }
}
