/*
 * Shows a titled single-choice list whose rows come from setSelections and whose chosen row is
 * tracked in the adapter's selected field. Callers fill it with setSelections, mark the current
 * row with setSelected and attach listeners. Each listener receives the selected index when select
 * or cancel is pressed. On its own, the dialog only dismisses on cancel, until a cancel listener
 * replaces that handler.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

class SelectionDialog extends Dialog {
    private MainActivity mContext = null;
    SelectionListAdapter listAdapter;
    private ListView list;
    TextView title;
    Button select_btn;
    Button cancel_btn;

    /**
     * Receives the adapter's selected index at the moment a button is pressed.
     */
    interface SelectionDialogListener {
        void buttonPressed(int clicked);
    }

    SelectionDialog(MainActivity a) {
        super(a, R.style.dialog_custom_style);
        mContext = a;
        setContentView(R.layout.selection_list_dialog);

        title = (TextView) this.findViewById(R.id.title);
        select_btn = (Button) this.findViewById(R.id.select_button);
        cancel_btn = (Button) this.findViewById(R.id.cancel_button);
        // Default cancel handler; setCancelListener replaces it, after which cancel no longer
        // dismisses unless the listener does so.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        list = (ListView) this.findViewById(R.id.list);
        listAdapter = new SelectionListAdapter(mContext);
        list.setAdapter(listAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                Log.w("WC24h", listAdapter.getItem(pos));
                // Tapping only moves the mark; nothing is reported until a button is pressed.
                listAdapter.selected = pos;
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A null listener leaves the current handler in place.
     */
    void setCancelListener(final SelectionDialogListener listener) {
        if (listener != null) {
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.buttonPressed(listAdapter.selected);
                }
            });
        }
    }

    /**
     * Until a listener is set here, the select button has no handler from this class.
     */
    void setSelectedListener(final SelectionDialogListener listener) {
        if (listener != null) {
            select_btn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.buttonPressed(listAdapter.selected);
                }
            });
        }
    }

    void setDialogTitle(int id) {
        // The named string resource is inserted into the select_animation format.
        title.setText(mContext.getString(R.string.select_animation, mContext.getString(id)));
    }

    void setSelections(ArrayList<String> selections) {
        listAdapter.clear();
        for (String selection : selections)
            listAdapter.add(selection);
        // Invalidation makes the list rebuild all rows from the new contents.
        listAdapter.notifyDataSetInvalidated();
    }

    void setSelected(int selectedIndex) {
        listAdapter.selected = selectedIndex;
        listAdapter.notifyDataSetChanged();
        // The mark is set before this, so scrolling the row into view shows it already
        // highlighted.
        list.setSelection(selectedIndex);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

}
