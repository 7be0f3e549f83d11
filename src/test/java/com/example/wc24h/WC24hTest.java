/*
 * Robolectric tests that drive the main activity through its buttons and dialogs, as a user would,
 * and check the screen text, the stored preference, the profile files and the toasts. Profile
 * files are written and read with WC24hSettings in the app's files directory, and the chosen
 * profile goes through the same preferences name and key that MainActivity reads. Helpers click a
 * view, let the main looper run so that posted work finishes, and return the newest dialog, so
 * each step sees the dialog its click opened. The search test finds the app's own UDP socket and
 * sends it packets from a second socket.
 */
package com.example.wc24h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;

/**
 * Each job run from the main screen, as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class WC24hTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file and key string as MainActivity.profileChanged; if they differed, the
     * tests would store a choice the activity never reads.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("com.example.wc24h", Context.MODE_PRIVATE);
    private MainActivity activity;

    private MainActivity start() {
        // setup() runs the lifecycle through onCreate, so profileChanged(true) has already filled
        // the screen; files and preferences must be prepared before this call.
        return this.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void save(Context context, int idx, String ipaddress, String description) {
        WC24hSettings settings = new WC24hSettings();
        settings.ipaddress = ipaddress;
        settings.description = description;
        // The animation stays at 0, and the write gives the file its last-modified time, which the
        // profiles rows show as a date.
        settings.saveData(context.getFilesDir(), MainActivity.getProfileFileName(idx));
    }

    private static WC24hSettings load(Context context, int idx) {
        WC24hSettings settings = new WC24hSettings();
        settings.loadData(context.getFilesDir(), MainActivity.getProfileFileName(idx));
        return settings;
    }

    /** Clicks the view and returns the dialog showing afterwards. */
    private static Dialog click(View view) {
        assertTrue(view.performClick());
        // A click may post work to the main looper; idling runs that work so a dialog opened or
        // closed by the click is in place before any check.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the latest dialog ever shown, which may already be dismissed, so callers check
        // isShowing where that matters.
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openProfiles() {
        return click(this.activity.findViewById(R.id.profiles_button));
    }

    private static View row(Dialog profiles, int rowId, int viewId) {
        return profiles.findViewById(rowId).findViewById(viewId);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String screen() {
        return ((TextView) this.activity.findViewById(R.id.info)).getText().toString();
    }

    @Test
    public void startShowsTheChosenProfile() {
        // Index 1 is the second profile: file profile2.properties and the text Profile 2.
        save(app, 1, "192.0.2.7", "Kitchen");
        prefs.edit().putInt("com.example.wc24h.selected_profile", 1).apply();
        start();
        assertTrue(screen(), screen().contains("Profile 2: Kitchen"));
        assertTrue(screen(), screen().contains("192.0.2.7"));
    }

    @Test
    public void loadStoresTheChoiceAndShowsIt() {
        save(app, 2, "192.0.2.3", "Hall");
        start();
        Dialog profiles = openProfiles();
        row(profiles, R.id.profile3, R.id.radioButton).performClick();
        click(profiles.findViewById(R.id.load_button));
        assertFalse(profiles.isShowing());
        // The stored index is zero-based, so row profile3 maps to 2.
        assertEquals(2, prefs.getInt("com.example.wc24h.selected_profile", -1));
        assertEquals("Hall", activity.wc24hsettings.description);
        assertEquals("192.0.2.3", activity.wc24hsettings.ipaddress);
        assertTrue(screen(), screen().contains("Profile 3: Hall"));
        // profileChanged(false) shows this toast, naming index 2 as Profile 3.
        assertEquals("Profile 3", ShadowToast.getTextOfLatestToast());

        // a profile never saved loads the defaults
        profiles = openProfiles();
        // profile4.properties was never written, so profileChanged skips loadData and the fresh
        // settings keep their empty defaults.
        row(profiles, R.id.profile4, R.id.radioButton).performClick();
        click(profiles.findViewById(R.id.load_button));
        assertEquals("", activity.wc24hsettings.ipaddress);
        assertEquals("", activity.wc24hsettings.description);
    }

    @Test
    public void profilesListsRowsAsOneGroupAndCancelStoresNothing() {
        save(app, 1, "192.0.2.2", "Desk");
        File file = new File(app.getFilesDir(), MainActivity.getProfileFileName(1));
        // Built from the file's last-modified time in the locale's short date format, to match
        // what row 2 is expected to show.
        String date = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(file.lastModified()));
        start();
        Dialog profiles = openProfiles();
        RadioButton[] rows = new RadioButton[4];
        int[] rowIds = {R.id.profile1, R.id.profile2, R.id.profile3, R.id.profile4};
        for (int i = 0; i < 4; i++)
            rows[i] = (RadioButton) row(profiles, rowIds[i], R.id.radioButton);
        // Rows are numbered from one, and a profile without a file shows only its number, as in 1:
        // with nothing after it.
        assertEquals("1: ", rows[0].getText().toString());
        assertEquals("2: " + date + " Desk", rows[1].getText().toString());
        assertEquals("4: ", rows[3].getText().toString());

        // With no stored choice the index defaults to 0, so the first row starts checked.
        assertTrue(rows[0].isChecked());
        rows[2].performClick();
        assertTrue(rows[2].isChecked());
        // Checking one row clears the others, so the four buttons act as one group even though
        // each sits in its own row view.
        assertFalse(rows[0].isChecked() || rows[1].isChecked() || rows[3].isChecked());

        click(profiles.findViewById(R.id.cancel_button));
        assertFalse(profiles.isShowing());
        // Cancel leaves the key absent, not merely unchanged.
        assertFalse(prefs.contains("com.example.wc24h.selected_profile"));
    }

    @Test
    public void editShowsSavesAndRequiresAnAddress() {
        save(app, 1, "192.0.2.2", "Desk");
        start();
        Dialog edit = click(row(openProfiles(), R.id.profile2, R.id.edit_btn));
        assertEquals("Profile 2", text(edit, R.id.title));
        assertEquals("192.0.2.2", text(edit, R.id.ipEdit));
        assertEquals("Desk", text(edit, R.id.descrText));

        ((EditText) edit.findViewById(R.id.ipEdit)).setText(" ");
        Dialog info = click(edit.findViewById(R.id.save_button));
        assertEquals(app.getString(R.string.ip_address_must_be_set), text(info, R.id.message));
        assertEquals("192.0.2.2", load(app, 1).ipaddress);
        // OK closes only the info dialog; the same edit dialog is then filled in and saved again.
        click(info.findViewById(R.id.ok_button));
        assertFalse(info.isShowing());

        ((EditText) edit.findViewById(R.id.ipEdit)).setText("192.0.2.5");
        ((EditText) edit.findViewById(R.id.descrText)).setText("Office");
        click(edit.findViewById(R.id.save_button));
        assertFalse(edit.isShowing());
        // The edit dialog for row 2 writes index 1, profile2.properties, and closes once an
        // address is set.
        assertEquals("192.0.2.5", load(app, 1).ipaddress);
        assertEquals("Office", load(app, 1).description);
    }

    @Test
    public void selectAnimationStoresTheChoiceAndCancelKeepsIt() {
        start();
        Dialog selection = click(activity.findViewById(R.id.animation_button));
        assertEquals("Select animation", text(selection, R.id.title));
        // Item 1 is the second entry of R.array.animations, which the screen is expected to show
        // as Fade.
        shadowOf((ListView) selection.findViewById(R.id.list)).performItemClick(1);
        click(selection.findViewById(R.id.select_button));
        assertFalse(selection.isShowing());
        assertEquals(1, activity.wc24hsettings.animation);
        assertTrue(screen(), screen().contains("Animation: Fade"));

        selection = click(activity.findViewById(R.id.animation_button));
        shadowOf((ListView) selection.findViewById(R.id.list)).performItemClick(2);
        click(selection.findViewById(R.id.cancel_button));
        assertFalse(selection.isShowing());
        // Cancel does not apply the clicked item 2, so the value chosen by the previous Select
        // stays.
        assertEquals(1, activity.wc24hsettings.animation);
    }

    /** The UDP port of the search's socket: the one beside the clock's 2424 in this network. */
    private static int searchPort() throws Exception {
        // Polls up to 50 times, 100 ms apart, about five seconds in all, because the search socket
        // may not be open yet when the click returns.
        for (int i = 0; i < 50; i++) {
            for (String table : new String[] {"/proc/net/udp", "/proc/net/udp6"}) {
                for (String line : Files.readAllLines(Paths.get(table))) {
                    String[] fields = line.trim().split("\\s+");
                    // Data lines begin with a slot number ending in a colon, which skips the
                    // header line. The second field is address:port with the port in hex, so 0978
                    // is 2424 and the first socket on any other port is taken; 0100007F:D431, for
                    // example, gives 54321.
                    if (fields[0].endsWith(":") && !fields[1].endsWith(":0978"))
                        return Integer.parseInt(fields[1].substring(fields[1].indexOf(':') + 1), 16);
                }
            }
            Thread.sleep(100);
        }
        // No socket on a port other than 2424 appeared in either table during the polling.
        throw new AssertionError("no search socket");
    }

    @Test
    public void findListsTheClockAndCopiesItsAddress() throws Exception {
        start();
        Dialog edit = click(row(openProfiles(), R.id.profile1, R.id.edit_btn));
        click(edit.findViewById(R.id.find_btn));
        // a longer packet on the search's port, then a second valid reply, must still be listed
        int port = searchPort();
        try (DatagramSocket other = new DatagramSocket()) {
            byte[] longer = "A LONGER PACKET ON THE SAME PORT".getBytes();
            // These bytes match the stub WordClock's answer.
            byte[] reply = "URESPONSE_WC2h".getBytes();
            other.send(new DatagramPacket(longer, longer.length, InetAddress.getByName("10.24.0.1"), port));
            other.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("10.24.0.1"), port));
        }
        // the search collects replies for ten seconds
        Thread.sleep(11000);
        shadowOf(Looper.getMainLooper()).idle();
        // The latest toast is still the searching notice shown when the search started.
        assertEquals(app.getString(R.string.searching_for_the_wordclock), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) edit.findViewById(R.id.ip_list);
        // Both rows carry the same sender address, so repeated senders are not merged into one
        // row.
        assertEquals(2, list.getCount());
        assertEquals("10.24.0.1", list.getItemAtPosition(0));
        assertEquals("10.24.0.1", list.getItemAtPosition(1));

        shadowOf(list).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10.24.0.1", text(edit, R.id.ipEdit));
        // The clicked result is copied into the address field, and its row gets the selected_row
        // colour that SelectionListAdapter paints.
        assertEquals(app.getColor(R.color.selected_row), ((ColorDrawable) list.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void findWithoutNetworkShowsInfo() {
        start();
        // Done after start, so the activity launches with the default network and only the search
        // sees none; a null active network makes isNetworkAvailable return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Dialog edit = click(row(openProfiles(), R.id.profile1, R.id.edit_btn));
        Dialog info = click(edit.findViewById(R.id.find_btn));
        assertEquals(app.getString(R.string.no_network_info), text(info, R.id.message));
        // No search runs, so the result list stays empty.
        assertEquals(0, ((ListView) edit.findViewById(R.id.ip_list)).getCount());
    }

    @Test
    public void settingsFileErrorsChangeNothing() {
        WC24hSettings settings = new WC24hSettings();
        settings.ipaddress = "192.0.2.9";
        // No such file exists: the IOException is logged and the earlier address survives.
        settings.loadData(app.getFilesDir(), "missing");
        assertEquals("192.0.2.9", settings.ipaddress);
        File noDir = new File(app.getFilesDir(), "missing");
        // The directory doesn't exist, so opening the output stream fails and no file is created.
        settings.saveData(noDir, "profile");
        assertFalse(new File(noDir, "profile").exists());
    }
}
