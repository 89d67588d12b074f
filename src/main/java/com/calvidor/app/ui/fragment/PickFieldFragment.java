/*
 * Shows a frameless dialog that lists training fields, each row with a checkbox. Tapping a row
 * checks it, closes the dialog and hands the chosen field to the hosting activity. The list comes
 * straight from newInstance, or from the JSON in the arguments when the system recreates the
 * fragment. Checked state lives in `states`, keyed by row index. The private adapter reads both
 * the list and that map when it binds rows. The host activity must implement
 * OnSelectFieldCallback, because onItemClick casts getActivity() to it.
 */
package com.calvidor.app.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.blankapp.widget.ListAdapter;

import com.alibaba.fastjson.JSON;
import com.calvidor.app.R;
import com.calvidor.app.model.TrainField;
import com.calvidor.app.ui.vh.PickFieldViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class PickFieldFragment extends DialogFragment implements PickFieldViewHolder.ListItemClickListener {
    public static final String TAG = PickFieldFragment.class.getSimpleName();
    /**
     * Keys are row positions written as decimal strings ("0", "1", ...). Each value is whether
     * that row's checkbox is checked.
     */
    private HashMap<String, Boolean> states = new HashMap<>();
    private ArrayList<TrainField> trainFields = new ArrayList<>();
    private ListView mListView;
    private PickFieldAdapter adapter;

    // 回调
    public interface OnSelectFieldCallback {
        void OnSelectItem(TrainField f);
    }

    /**
     * Keeps the given list itself, not a copy. The adapter reads it directly. The arguments hold
     * it as JSON for a fragment that the system recreates.
     */
    public static PickFieldFragment newInstance(ArrayList<TrainField> trainFields) {
        PickFieldFragment instance = new PickFieldFragment();
        instance.trainFields = trainFields;
        Bundle args = new Bundle();
        args.putString("extra_train_fields", JSON.toJSONString(trainFields));
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.e(TAG, ">>>onCreate");
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Only a restored fragment reparses the list. A fresh one already holds the list that
            // newInstance assigned.
            trainFields = new ArrayList<>(JSON.parseArray(getArguments().getString("extra_train_fields"), TrainField.class));
        }
        // Set in onCreate so the style is in place before DialogFragment builds its dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_Dialog_Fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pick_field, container, false);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e(TAG, ">>>onViewCreated");
        super.onViewCreated(view, savedInstanceState);

        mListView = (ListView) view.findViewById(R.id.list);
        adapter = new PickFieldAdapter();

        // Every row starts unchecked; three fields give {"0":false, "1":false, "2":false}. This
        // runs before setAdapter so that binding finds an entry for each row.
        if (!trainFields.isEmpty()) {
            for (int i = 0; i < trainFields.size(); i++) {
                states.put(String.valueOf(i), false);
            }
        }

        mListView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(TrainField trainField, int position) {
        // Clears every entry and then checks the tapped one, so at most one row is checked. For
        // example, tapping row 1 of three leaves only "1" true.
        for (int i = 0; i < adapter.getData().size(); i++) {
            states.put(String.valueOf(i), false);
        }
        states.put(String.valueOf(position), true);
        adapter.notifyDataSetChanged();
        dismiss();

        // Throws ClassCastException if the host activity does not implement OnSelectFieldCallback.
        PickFieldFragment.OnSelectFieldCallback callback = (PickFieldFragment.OnSelectFieldCallback) getActivity();
        callback.OnSelectItem(trainField);
    }


    /**
     * Holds no data of its own. The count and the rows come from the fragment's trainFields and
     * states, and the id is just the position.
     */
    private class PickFieldAdapter extends ListAdapter<PickFieldViewHolder, TrainField> {

        @Override
        public PickFieldViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_pick_field_list_item, viewGroup, false);
            return new PickFieldViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PickFieldViewHolder pickFieldViewHolder, int i) {
            // Passes the fragment as the click listener, so row taps come back to onItemClick.
            pickFieldViewHolder.bind(trainFields.get(i), states.get(String.valueOf(i)), PickFieldFragment.this);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return trainFields.size();
        }

    }

}
