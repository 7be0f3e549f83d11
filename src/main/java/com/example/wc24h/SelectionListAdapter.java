package com.example.wc24h;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

/**
 * A list of Strings whose row at selected is drawn highlighted; -1 while nothing is chosen.
 */
class SelectionListAdapter extends ArrayAdapter<String> {
    int selected = -1;

    SelectionListAdapter(MainActivity a) {
        super(a, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Setting selected redraws nothing by itself; a row changes only when it is next drawn.
        View row = super.getView(position, convertView, parent);
        // Rows are reused, so every row's background is set, not just the selected one.
        row.setBackgroundColor(position == selected ? getContext().getColor(R.color.selected_row) : 0);
        return row;
    }
}
