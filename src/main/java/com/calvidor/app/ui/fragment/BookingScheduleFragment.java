/*
 * Shows a grid of fifteen hourly slots and lets the user pick one slot or two adjacent ones to
 * book. newInstance and onCreate supply the time list and work-time strings. onViewCreated hands
 * the list to the inner adapter, whose cell clicks update the shared selectedTimes map. The host
 * reads the result through getBookingTime and getBookingQuantity, which reflect only taps made
 * since the last updateList.
 */
package com.calvidor.app.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.GridView;

import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.Toaster;

import com.calvidor.app.R;
import com.calvidor.app.ui.base.BaseFragment;
import com.calvidor.app.ui.vh.GridViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class BookingScheduleFragment extends BaseFragment {

    private GridViewAdapter adapter;

    private GridView timeGridview;
    private String[] workTime;
    private ArrayList<Integer> timeList = new ArrayList<>();
    /**
     * Keys are the grid positions of selected cells, and every stored value is true. The click
     * handler keeps the size at zero, one or two, and it only adds a second key directly next to
     * the first.
     */
    private HashMap<Integer, Boolean> selectedTimes = new HashMap<>();

    /**
     * The list and work times are kept in plain fields and in the argument bundle, which a
     * recreated fragment reads back.
     */
    public static BookingScheduleFragment newInstance(ArrayList<Integer> timeList, String[] workTime) {
        BookingScheduleFragment fragment = new BookingScheduleFragment();
        fragment.timeList = timeList;
        fragment.workTime = workTime;
        Bundle args = new Bundle();
        args.putIntegerArrayList("time_list", timeList);
        args.putStringArray("work_time", workTime);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reading the arguments here replaces the fields from newInstance with the same values. It
     * also restores them when the system recreates the fragment without calling newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            timeList = getArguments().getIntegerArrayList("time_list");
            workTime = getArguments().getStringArray("work_time");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_booking_schedule, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        timeGridview = (GridView) view.findViewById(R.id.time_gridview);
        adapter = new GridViewAdapter();
        adapter.updateList(timeList);
        timeGridview.setAdapter(adapter);
    }


    /**
     * Takes the smallest selected position and adds 6, because cell 0 holds list index 6. Cells 3
     * and 4 give 9 and return "09:00", cell 5 alone returns "11:00", and no selection returns an
     * empty string.
     */
    public String getBookingTime() {
        Integer time = null;
        for (Integer position : selectedTimes.keySet()) {
            if (time == null || position < time) {
                time = position;
            }
        }
        String t = "";
        if (time != null) {
            time = time + 6;
            if (time < 10) {
                t = "0" + time;
            } else {
                t = time + "";
            }
            return t + ":00";
        }
        return t;
    }

    /**
     * Counts the selected cells, so the result is 0, 1 or 2.
     */
    public int getBookingQuantity() {
        return selectedTimes.size();
    }


    private class GridViewAdapter extends ListAdapter<GridViewHolder, Integer> {

        private ArrayList<Integer> list = new ArrayList<>();

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View currentView = LayoutInflater.from(getActivity()).inflate(R.layout.widget_schedule_title_unit, viewGroup, false);
            return new GridViewHolder(currentView);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, final int position) {
            holder.bindNew(list.get(position), workTime);
            holder.setOnClickUnitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //is clicked, will remove it
                    if (selectedTimes.containsKey(position)) {
                        // Deselecting needs no adjacency check: going from two cells to one leaves
                        // a single cell, and going from one to none empties the map.
                        selectedTimes.remove(Integer.valueOf(position));
                    } else {
                        //if it's blank
                        if (selectedTimes.size() == 0) {
                            selectedTimes.put(position, true);
                        } else if (selectedTimes.size() == 1) {
                            //if one more, check up and down cell if selected
                            Boolean up = selectedTimes.get(position - 1);
                            // With one cell already selected, one of these lookups finds it only
                            // when the tapped cell sits directly before or after it in position
                            // order. Otherwise a toast is shown and the selection stays unchanged.
                            Boolean down = selectedTimes.get(position + 1);
                            if (up == null && down == null) {
                                Toaster.showShort(getActivity(), "请选择连续的时间哦");
                                return;
                            }
                            selectedTimes.put(position, true);
                        } else if (selectedTimes.size() == 2) {
                            Toaster.showShort(getActivity(), "一次只能预约2个小时哦");
                            return;
                        }
                    }
                    // The tapped view is the cell itself, so its checked state now mirrors whether
                    // its position is a key. Refused taps return before this point and keep their
                    // old state.
                    CheckedTextView view = (CheckedTextView) v;
                    Boolean value = selectedTimes.get(position);
                    if (value == null) value = false;
                    view.setChecked(value);
                }
            });
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Clears the selection first, because its positions refer to the old list. It then copies
         * list entries 6 through 20 into 15 cells, putting 1 wherever the list is too short; a
         * 10-entry list yields indices 6 to 9 followed by eleven 1s.
         */
        public void updateList(ArrayList<Integer> list) {
            selectedTimes.clear();
            this.list.clear();
            for (int i = 6; i <= 20; i++) {
                try {
                    this.list.add(list.get(i));
                } catch (IndexOutOfBoundsException e) {
                    this.list.add(1);
                }
            }
            notifyDataSetChanged();
        }
    }
}
