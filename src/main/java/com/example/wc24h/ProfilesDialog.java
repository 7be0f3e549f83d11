/*
 * Lists four profile slots as radio buttons, each labelled with its number and, when its settings
 * file exists, the file's modification date and stored description. The chosen index is read from
 * the app's shared preferences at start and changes when a radio button is tapped. It is written
 * back only when load is pressed, after which the activity is told the profile changed. Each row's
 * edit button opens a ProfileDialog for that slot.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

class ProfilesDialog extends Dialog {
    /**
     * Must match the four configureProfileRow calls in the constructor, since selectProfile and
     * ProfileSelected walk every entry of profileButtons.
     */
    private static final int profileCount = 4;
    private MainActivity mContext = null;
    private RadioButton[] profileButtons = new RadioButton[profileCount];
    private int selectedProfile = 0;
    ProfileSelected profileSelectedListener;
    
    ProfilesDialog(MainActivity a) {
        super(a, R.style.dialog_custom_style);
        mContext = a;
        setContentView(R.layout.profiles_dialog);
        Window window = this.getWindow();
        if (window != null) {
            // keyboard can not hide this dialog.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        SharedPreferences prefs = mContext.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE);
        // Defaults to 0, the first slot, when nothing has been saved yet.
        selectedProfile = prefs.getInt("com.example.wc24h.selected_profile", 0);
        // The listener must exist before the rows are configured, because configureProfileRow
        // attaches it to each radio button.
        profileSelectedListener = new ProfileSelected();
        
        File settingsDir = MainActivity.getSettingsDirFile(mContext);
    
        configureProfileRow(1, R.id.profile1, settingsDir);
        configureProfileRow(2, R.id.profile2, settingsDir);
        configureProfileRow(3, R.id.profile3, settingsDir);
        configureProfileRow(4, R.id.profile4, settingsDir);
        
        // setup cancel button:
        Button cancel = (Button) this.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    
        // setup load button:
        Button load = (Button) this.findViewById(R.id.load_button);
        load.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences prefs = mContext.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE);
                // apply() writes to disk in the background, but the in-memory preferences already
                // hold the new index when profileChanged runs.
                prefs.edit().putInt("com.example.wc24h.selected_profile", selectedProfile).apply();
                mContext.profileChanged(false);
                dismiss();
            }
        });
    
        selectProfile(selectedProfile);
    }
    
    private void configureProfileRow(int profileNumber, int id, final File settingsDir) {
        // Rows are numbered from 1 on screen but stored from 0; for example, profile 3 uses
        // profileButtons[2] and the file name for index 2.
        final int idx = profileNumber-1;
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT);
        
        LinearLayout profile_row = this.findViewById(id);
        profileButtons[idx] = (RadioButton) profile_row.findViewById(R.id.radioButton);
        profileButtons[idx].setOnClickListener(profileSelectedListener);
    
        File file = new File(settingsDir, MainActivity.getProfileFileName(idx));
        String txt = "";
        if (file.exists()) {
            Date date = new Date(file.lastModified());
            // The label becomes number, short date, a space and the description, for example "2: "
            // then the date and description; a slot without a file shows only "2: ".
            txt = df.format(date)+" ";
    
            WC24hSettings wc24hsettings = new WC24hSettings();
            wc24hsettings.loadData(settingsDir, MainActivity.getProfileFileName(idx));
            txt += wc24hsettings.description;
        }
        profileButtons[idx].setText(profileNumber +": " +txt);

        ImageButton editButton = (ImageButton) profile_row.findViewById(R.id.edit_btn);
        editButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog edits slot idx in settingsDir, both captured by this handler because
                // they are final.
                ProfileDialog dlg = new ProfileDialog(mContext, settingsDir, idx);
                dlg.show();
                
            }
        });
    }
    
    /**
     * Checks only the button at selectedProfile and unchecks the rest; an index outside 0..3
     * leaves every button unchecked.
     */
    private void selectProfile(int selectedProfile) {
        for (int i = 0; i < profileButtons.length; i++) {
            if (i == selectedProfile)
                profileButtons[i].setChecked(true);
            else
                profileButtons[i].setChecked(false);
            
            if (i == selectedProfile) {
                File settingsDir = MainActivity.getSettingsDirFile(mContext);
                File file = new File(settingsDir, MainActivity.getProfileFileName(i));
                if (file.exists()) {
                    WC24hSettings wc24hsettings = new WC24hSettings();
                    wc24hsettings.loadData(settingsDir, MainActivity.getProfileFileName(i));
                }
            }
        }
    }
    
    protected void onStart() {
        super.onStart();
    }
    
    protected void onStop() {
        super.onStop();
    }
    
    private class ProfileSelected implements View.OnClickListener {
        /**
         * Exclusive choice is kept by hand here: the tapped button is checked and remembered, and
         * every other button is unchecked.
         */
        public void onClick(View view) {
            for (int i = 0; i < profileButtons.length; i++) {
                if (view == profileButtons[i]) {
                    profileButtons[i].setChecked(true);
                    selectedProfile = i;
                    selectProfile(i);
                } else {
                    profileButtons[i].setChecked(false);
                }
            }
        }
    }
    
}
