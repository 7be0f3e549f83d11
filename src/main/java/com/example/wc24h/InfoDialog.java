/*
 * A message dialog, built on the main activity with a custom style, that shows one string resource
 * and dismisses itself when OK is clicked.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows one message; OK closes it.
 */
class InfoDialog extends Dialog {

    InfoDialog(MainActivity a, int messageId) {
        super(a, R.style.dialog_custom_style);
        setContentView(R.layout.info_dialog);
        TextView message = (TextView) this.findViewById(R.id.message);
        // setText(int) looks up a string resource, so messageId must be a resource id, not a
        // number to print.
        message.setText(messageId);

        // setup ok button:
        Button ok = (Button) this.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
