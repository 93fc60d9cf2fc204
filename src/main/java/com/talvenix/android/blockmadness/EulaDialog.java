/*
 * Shows a license agreement dialog once per app version code, with its text read from a bundled
 * asset. showEula looks up the package's version info and builds a preference key from the version
 * code. It shows the dialog only if that key is not already stored as true. Accepting stores the
 * key and dismisses the dialog; rejecting finishes the activity passed to the constructor.
 */
package com.talvenix.android.blockmadness;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class EulaDialog {
    Activity activity;

    public EulaDialog(Activity activity) {
        this.activity = activity;
    }

    public void showEula() {
        PackageInfo versionInfo = null;

        // Get the app version info
        try {
            versionInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            // Without version info there is no key to check, so the dialog is skipped and nothing
            // is stored.
            return;
        }

        // For a version code of 12 the key is "eula_12".
        final String eulaKey = "eula_" + versionInfo.versionCode;

        // The eulaKey changes with every version code, so the EULA is shown again after an update
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean hasBeenShown = prefs.getBoolean(eulaKey, false);
        if (hasBeenShown == false) {

            // Show the Eula
            String title = activity.getString(R.string.app_name) + " V" + versionInfo.versionName;

            String message = "";

            // Load the text from the assets
            StringBuffer buffer = new StringBuffer();
            try {
                InputStream in = activity.getAssets().open("eula/eula.txt");
                String line = null;
                BufferedReader buf = new BufferedReader(new InputStreamReader(in));

                // readLine strips line endings, so each line gets a newline appended; the last
                // line ends with one even if the file does not.
                while ((line = buf.readLine()) != null)
                    buffer.append(line).append('\n');
                in.close();
            } catch (IOException e) {
                // On failure the dialog shows whatever text was read so far
            }

            // Append the assets to the message
            message += buffer.toString();

            new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putBoolean(eulaKey, true);
                            // commit writes synchronously, so the acceptance is stored before the
                            // dialog is dismissed.
                            editor.commit();
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.eula_reject, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Rejecting never stores the key, so the next call to showEula shows
                            // the dialog again if the activity is recreated.
                            activity.finish();
                        }
                    })
                    .create()
                    .show();
        }
    }
}
