/*
 * Main screen of the app: it loads the selected profile's settings from a properties file in the
 * app's files directory and shows the profile number, description, address and animation name in
 * one text view. The selected index is kept in SharedPreferences and read on each profileChanged
 * call, which replaces wc24hsettings with fresh defaults before loading, so the screen reflects
 * one profile at a time. The profiles button opens ProfilesDialog on this activity; the animation
 * button opens a SelectionDialog whose choice changes the in-memory animation and redraws the
 * text. Static helpers give the file names and directory that the tests also use.
 */
package com.example.wc24h;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class MainActivity extends Activity {
    /**
     * Replaced, not reset, on each profileChanged; the animation handler and the tests read it
     * directly.
     */
    WC24hSettings wc24hsettings;
    private TextView info;
    private int selectedProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.info = (TextView) this.findViewById(R.id.info);

        // setup profiles button:
        Button profiles = (Button) this.findViewById(R.id.profiles_button);
        profiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ProfilesDialog dlg = new ProfilesDialog(MainActivity.this);
                dlg.show();
            }
        });

        // setup animation button:
        Button animation = (Button) this.findViewById(R.id.animation_button);
        animation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final SelectionDialog dlg = new SelectionDialog(MainActivity.this);
                dlg.setDialogTitle(R.string.animation);
                dlg.setSelections(new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.animations))));
                // Pre-selects the current value; wc24hsettings is already set here because
                // onCreate ends with profileChanged.
                dlg.setSelected(wc24hsettings.animation);
                dlg.setSelectedListener(new SelectionDialog.SelectionDialogListener() {
                    public void buttonPressed(int clicked) {
                        // Changes only the in-memory settings; this handler writes no profile
                        // file.
                        wc24hsettings.animation = clicked;
                        showSettings();
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        });

        // Runs after info is assigned, since showSettings writes into it.
        profileChanged(true);
    }

    /**
     * Profile files are numbered from one, like the rows that show them.
     */
    static String getProfileFileName(int idx) {
        // Index 0 gives profile1.properties, and index 3 gives profile4.properties.
        return "profile" + (idx + 1) + ".properties";
    }

    static File getSettingsDirFile(Context context) {
        return context.getFilesDir();
    }

    boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Loads the profile chosen in the preferences into wc24hsettings and shows it; on start-up
     * no Toast names it.
     */
    void profileChanged(boolean startup) {
        SharedPreferences prefs = getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE);
        // Defaults to 0, the first profile, until a choice is stored.
        this.selectedProfile = prefs.getInt("com.example.wc24h.selected_profile", 0);
        this.wc24hsettings = new WC24hSettings();
        File settingsDir = getSettingsDirFile(this);
        if (new File(settingsDir, getProfileFileName(selectedProfile)).exists())
            this.wc24hsettings.loadData(settingsDir, getProfileFileName(selectedProfile));
        showSettings();
        if (!startup)
            Toast.makeText(this, getString(R.string.Profile_N, selectedProfile + 1), Toast.LENGTH_SHORT).show();
    }

    private void showSettings() {
        String[] animations = getResources().getStringArray(R.array.animations);
        // animation must be a valid index into R.array.animations, so 1 shows its second name; the
        // profile number is shown one-based.
        this.info.setText(getString(R.string.main_info, this.selectedProfile + 1,
                wc24hsettings.description, wc24hsettings.ipaddress, animations[wc24hsettings.animation]));
    }
}
