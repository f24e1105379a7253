/*
 * A single-choice list dialog. newInstance packs the title, the items and the checked index into
 * the arguments; bindView reads them back and finds the views, and setView fills the list and
 * wires the close handlers. Each row shows up to two text lines from a ChoiceModel, and a check
 * mark appears only on the row whose position equals the given index. Picking a row passes the
 * click to the listener set through setItemClickListener and then dismisses the dialog. The items
 * live in the arguments and come back after recreation, but the listener does not.
 */
package com.belnovel.framework.uikit.widget.dialog.dialogFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnovel.framework.R;

import java.util.ArrayList;

/**
 * Description ：弹出单选列表
 */

public class ListChoiceDialogF extends DialogF {
    private String windowTitle;

    private int currCheckIndex;

    private View rootView;
    private ListView listview;
    private View contentLayout;
    private ImageView closeImage;
    private TextView title;

    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Replaced in bindView by the list stored in the arguments, so this empty initial list is not
     * what the adapter receives.
     */
    private ArrayList<ChoiceModel> choiceList = new ArrayList<>();

    public static String key_Title = "title";
    public static String key_currCheckIndex = "currCheckIndex";
    public static String key_Items = "items";

    public static ListChoiceDialogF newInstance(String windowTitle, ArrayList<ChoiceModel> choiceList, int currCheckIndex) {
        ListChoiceDialogF listChoiceWindow = new ListChoiceDialogF();
        Bundle bundle = new Bundle();
        bundle.putString(key_Title, windowTitle);
        bundle.putInt(key_currCheckIndex, currCheckIndex);
        bundle.putSerializable(key_Items, choiceList);
        listChoiceWindow.setArguments(bundle);
        return listChoiceWindow;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_window_listview;
    }


    @Override
    public void bindView(View v) {

        windowTitle = getArguments().getString(key_Title);
        // Falls back to -1 when the key is absent, and -1 means no row is checked or scrolled to.
        currCheckIndex = getArguments().getInt(key_currCheckIndex, -1);
        // Unchecked cast: the result is whatever list newInstance was given.
        choiceList = (ArrayList<ChoiceModel>) getArguments().getSerializable(key_Items);

        rootView = v.findViewById(R.id.choice_window_content);
        contentLayout = v.findViewById(R.id.content_layout);

        closeImage = (ImageView) v.findViewById(R.id.choice_window_close);
        title = (TextView) v.findViewById(R.id.choice_window_title);

        listview = (ListView) v.findViewById(R.id.choice_window_listview);

    }

    @Override
    public void setView(View view, @Nullable Bundle savedInstanceState) {
        super.setView(view, savedInstanceState);

        setChoiceView(windowTitle, choiceList, currCheckIndex);

        setListener();
    }

    /**
     * 设置单选视图
     */
    public void setChoiceView(String windowTitle, ArrayList<ChoiceModel> choiceList, final int currCheckIndex) {
        title.setText(windowTitle);

        // The adapter keeps its own copy of the index, so the check mark shows the index passed in
        // here, not the row the user taps.
        final choiceListAdapter adapter = new choiceListAdapter(getActivity(), choiceList, currCheckIndex);
        listview.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        if(currCheckIndex >= 0){
            // Posted so setSelection runs after the list has laid out its rows; for example, index
            // 12 brings the thirteenth row into view.
            listview.post(new Runnable() {
                @Override
                public void run() {
                    listview.setSelection(currCheckIndex);
                }
            });
        }


        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismissal, so the dialog is still showing while it
                // handles the click. With no listener set, a tap on a row leaves the dialog open.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                    myDismiss();
                }
            }
        });
    }

    public void setListener() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDismiss();
            }
        });
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDismiss();
            }
        });
    }

    private void myDismiss() {
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    /**
     * Adapter over the choice list. It reuses row views through a ViewHolder kept in each view's
     * tag.
     */
    public class choiceListAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater inflater;
        private ArrayList<ChoiceModel> choiceList;
        private int currCheckIndex;

        public choiceListAdapter(Context context, ArrayList<ChoiceModel> choiceList, int currCheckIndex) {
            mContext = context;
            this.choiceList = choiceList;
            this.currCheckIndex = currCheckIndex;

            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return choiceList.size();
        }

        @Override
        public Object getItem(int position) {
            return choiceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;

            View view;
            // The first time a row view is used, it is inflated and its children are cached in a
            // ViewHolder tag; recycled views reuse that holder. Every visibility and text below is
            // therefore set on each call, so no state carries over from the previous row.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflated with no parent, so the layout params declared on the row's root in XML
                // are not applied.
                view = inflater.inflate(R.layout.item_listview_choice_window, null);
                viewHolder.content_1 = (TextView) view.findViewById(R.id.txt_choice_content1);
                viewHolder.content_2 = (TextView) view.findViewById(R.id.txt_choice_content2);
                viewHolder.ischecked = (ImageView) view.findViewById(R.id.ischecked);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) convertView.getTag();
            }

            ChoiceModel choiceModel = (ChoiceModel) getItem(position);

            // TextUtils.isEmpty already covers null. An empty line is set to GONE, so it takes no
            // space in the row.
            if (choiceModel.content_1 == null || TextUtils.isEmpty(choiceModel.content_1)) {
                viewHolder.content_1.setVisibility(View.GONE);
            } else {
                viewHolder.content_1.setVisibility(View.VISIBLE);
                viewHolder.content_1.setText(choiceModel.content_1);
            }

            if (choiceModel.content_2 == null || TextUtils.isEmpty(choiceModel.content_2)) {
                viewHolder.content_2.setVisibility(View.GONE);
            } else {
                viewHolder.content_2.setVisibility(View.VISIBLE);
                viewHolder.content_2.setText(choiceModel.content_2);
            }

            // INVISIBLE rather than GONE keeps the mark's space reserved on unchecked rows. With
            // an index of -1, no row matches.
            if (position == currCheckIndex) {
                viewHolder.ischecked.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ischecked.setVisibility(View.INVISIBLE);
            }

            return view;
        }

    }

    /**
     * Holds one row's child views; it is static because it needs no outer instance.
     */
    static class ViewHolder {
        TextView content_1;
        TextView content_2;
        ImageView ischecked;
    }


}
