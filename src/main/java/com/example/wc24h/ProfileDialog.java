/*
 * Shows an editor for one numbered profile, filled from that profile's stored settings when its
 * file exists, where the user types an address or picks one found on the local network. The find
 * button clears the SelectionListAdapter and starts an IpFinder task. That task broadcasts a
 * discovery datagram and posts each matching reply to the UI thread, where the reply is added to
 * the adapter. Tapping a row copies it into the address field. Save writes the address and
 * description into the activity's settings object, stores them under the profile's file name and
 * closes the dialog.
 */
package com.example.wc24h;

import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.util.Enumeration;

class ProfileDialog extends Dialog {
    private MainActivity mContext = null;
    private EditText ipEdit;
    private ListView list;
    private SelectionListAdapter listAdapter;
    /**
     * Zero-based slot index; the title is given selectedProfile+1, so index 0 is shown as profile
     * 1.
     */
    private int selectedProfile;
    private EditText description;

    ProfileDialog(MainActivity a, File settingsDir, int selectedProfile) {
        super(a, R.style.dialog_custom_style);
        mContext = a;
        this.selectedProfile = selectedProfile;
        setContentView(R.layout.profile_dialog);
        WC24hSettings wc24hsettings = new WC24hSettings();
        
        File file = new File(settingsDir, MainActivity.getProfileFileName(selectedProfile));
        // When this profile has no file yet, the fields start with whatever a fresh WC24hSettings
        // holds.
        if (file.exists()) 
            wc24hsettings.loadData(MainActivity.getSettingsDirFile(a), MainActivity.getProfileFileName(this.selectedProfile));
        
        // setup ip address setting:
        this.ipEdit = (EditText) this.findViewById(R.id.ipEdit);
        this.ipEdit.setText(wc24hsettings.ipaddress);
        
        // setup description setting:
        this.description = (EditText) this.findViewById(R.id.descrText);
        this.description.setText(wc24hsettings.description);
        
        // setup list:
        list = (ListView) this.findViewById(R.id.ip_list);
        listAdapter = new SelectionListAdapter(mContext);
        list.setAdapter(listAdapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
                Log.w("WC24h", listAdapter.getItem(pos));
                // The position is stored so the adapter can mark this row when it redraws after
                // the notify call below.
                listAdapter.selected = pos;
                ipEdit.setText(listAdapter.getItem(pos));
                listAdapter.notifyDataSetChanged();
    
            }
        });
        
        // setup save button:
        Button save = (Button) this.findViewById(R.id.save_button);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String ipaddress = ipEdit.getText().toString().trim();
                // The text is trimmed first, so an address of only spaces counts as empty and
                // shows a notice instead of saving and closing.
                if (ipaddress.contentEquals("")) {
                    InfoDialog dlg = new InfoDialog(mContext, R.string.ip_address_must_be_set);
                    dlg.show();
                } else {
                    // The values go into the activity's shared settings object, not the local one
                    // loaded in the constructor, and that object is then written to the file for
                    // selectedProfile.
                    mContext.wc24hsettings.ipaddress = ipaddress;
                    mContext.wc24hsettings.description = description.getText().toString();
                    mContext.wc24hsettings.saveData(MainActivity.getSettingsDirFile(mContext), MainActivity.getProfileFileName(selectedProfile));
                    dismiss();
                }
            }
        });
        // setup cancel button:
        Button cancel = (Button) this.findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    
        // setup find button:
        Button find = (Button) this.findViewById(R.id.find_btn);
        find.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no network nothing is sent and the current list is left as it is.
                if (!mContext.isNetworkAvailable(mContext)) {
                    InfoDialog dlg = new InfoDialog(mContext, R.string.no_network_info);
                    dlg.show();
                } else {
                    // Rows from an earlier search are removed, and the selection is reset to -1 so
                    // no old row index carries over to the new results.
                    listAdapter.selected = -1;
                    listAdapter.clear();
                    listAdapter.notifyDataSetInvalidated();
                    new IpFinder(mContext).execute();
                }
            }
        });
        
        TextView title = (TextView) this.findViewById(R.id.title);
        title.setText(mContext.getString(R.string.Profile_N, selectedProfile+1));
        
    }
    
    /**
     * Runs the network search off the UI thread; the String parameters and progress values are
     * unused, and the Long result is always null.
     */
    private class IpFinder extends AsyncTask<String, Integer, Long> {
        MainActivity mainActivity;
        
        IpFinder(MainActivity mainActivity) {
            this.mainActivity = mainActivity;
        }
        
        protected Long doInBackground(String... query) {
            // A toast must be shown from the UI thread, so the notice is posted there before the
            // blocking socket work starts.
            mainActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(mainActivity.getBaseContext(), R.string.searching_for_the_wordclock, Toast.LENGTH_SHORT).show();
                }
            });
            
            Log.w("WC24h", "Broadcasting to find ip address...");
            // Discovery request payload; the text includes a trailing NUL byte.
            byte[] sendData = "UDISCOVER_WC24h\0".getBytes();
            DatagramSocket socket = null;
            try {
                //Open a random port to send the package
                socket = new DatagramSocket();
                // Broadcast must be enabled to send to broadcast addresses, and the 1000 ms
                // timeout makes each receive return so the 10 s deadline below is checked about
                // once a second.
                socket.setBroadcast(true);
                socket.setSoTimeout(1000);
                
                Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                while (interfaces.hasMoreElements()) {
                    NetworkInterface networkInterface = interfaces.nextElement();
                    
                    if (networkInterface.isLoopback()) continue;    // Don't want to broadcast to the loopback interface
                    if (!networkInterface.isUp()) continue;
                    // One request goes to each broadcast address of every non-loopback interface
                    // that is up; addresses without a broadcast address, such as IPv6 ones, give
                    // null and are skipped.
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        if (broadcast == null) {
                            continue;
                        }
                        // Use this address
                        try {
                            // Requests go to port 2424; a failed send on one address is caught so
                            // the remaining addresses are still tried.
                            DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, broadcast,  2424);
                            socket.send(sendPacket);
                        } catch (Exception e) {
                        }
                        Log.w("WC24h", "Request packet sent to " + broadcast.getHostAddress() + " via interface " + networkInterface.getDisplayName());
                    }
                }
                // Receive cuts any longer datagram to these 1500 bytes.
                byte[] recvBuf = new byte[1500];
                final DatagramPacket receivePacket = new DatagramPacket(recvBuf, recvBuf.length);
                // Replies are collected for 10 seconds from here; with no replies at all, roughly
                // ten timeouts are logged before the loop ends.
                long endTime = System.currentTimeMillis()+10000;
                while (endTime > System.currentTimeMillis()) {
                    try {
                        socket.receive(receivePacket);
                        
                        // IP address of the responding device
                        Log.w("WC24h", "Received broadcast response from : " + receivePacket.getAddress().getHostAddress());
                        // The buffer is reused, so only this packet's length is decoded.
                        String message = (new String(receivePacket.getData(), 0, receivePacket.getLength())).trim();
                        Log.w("WC24h", "Received message: " + message);
                        // Only a trimmed reply exactly equal to this text adds its sender to the
                        // list; any other reply is only logged.
                        if (message.equals("URESPONSE_WC2h")) {
                            // The adapter may only be changed on the UI thread. The packet object
                            // is reused, so the address is taken now, before a later reply replaces it.
                            final String address = receivePacket.getAddress().getHostAddress();
                            mainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    listAdapter.add(address);
                                    listAdapter.notifyDataSetInvalidated();
                                }
                            });
                        }
                    } catch (SocketTimeoutException ce) {
                        Log.w("WC24h", "Broadcast timeout...");
                    }
                }
                Log.w("WC24h", "Broadcast end");
            } catch (IOException ex) {
                Log.e("WC24h", "", ex);
            } finally {
                //Close the port!
                if (socket != null) socket.close();
            }
            return null;    // result is not yet needed
        }
        
        protected void onProgressUpdate(Integer... progress) {
            // not used
        }
        
        /**
         * Nothing runs after the search, so the list shows only what the posted runnables added.
         */
        protected void onPostExecute(Long result) {
            // nothing here
        }
    }
    
    protected void onStart() {
        super.onStart();
    }
    
    protected void onStop() {
        super.onStop();
    }
}
