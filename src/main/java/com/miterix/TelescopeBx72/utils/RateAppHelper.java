/*
 * Decides on each launch whether to ask the user to rate the app. It keeps a launch counter, the
 * time of the first launch and an opt-out flag in a private preferences file named after the
 * package. The prompt appears once there have been at least three launches and three days have
 * passed since the first one. The rate and decline buttons both set the opt-out flag.
 */
package com.miterix.TelescopeBx72.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateAppHelper {
private static final String APP_TITLE = "Telescope Bx 7.2 45x Zoom Photo and Video Camera)";
private static final String APP_PNAME = "com.miterix.TelescopeBx72";

private static final int DAYS_UNTIL_PROMPT = 3;//Min number of days
private static final int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches

     public static void appLaunched(final Context mContext) {
         SharedPreferences prefs = mContext.getSharedPreferences(
                 APP_PNAME, Context.MODE_PRIVATE);
         // A user who has opted out returns here before the counter is touched, so the count stops
         // growing.
         if (prefs.getBoolean("dontshowagain", false)) { return ; }

         SharedPreferences.Editor editor = prefs.edit();

         // Increment launch counter
         long launchCount = prefs.getLong("launch_count", 0) + 1;
         editor.putLong("launch_count", launchCount);

         // Get date of first launch
         long dateFirstLaunch = prefs.getLong("date_firstlaunch", 0);
         if (dateFirstLaunch == 0) {
             dateFirstLaunch = System.currentTimeMillis();
             editor.putLong("date_firstlaunch", dateFirstLaunch);
         }

         // Wait at least n days before opening
         if (launchCount >= LAUNCHES_UNTIL_PROMPT) {
             if (System.currentTimeMillis() >= dateFirstLaunch +
                     (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                 showRateDialog(mContext, editor);
             }
         }

         // show() does not block, so this apply runs before any button is pressed; the buttons
         // later write the opt-out flag through the same editor with commit.
         editor.apply();
     }
    private static void showRateDialog(Context context, final SharedPreferences.Editor editor) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Rate " + APP_TITLE)
                .setMessage(String.format("If you enjoy using %s, please take a moment to rate it. Thanks for your support!", APP_TITLE))
                .setPositiveButton(String.format("Rate %s", APP_TITLE), (dialog, which) -> {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME));
                    context.startActivity(intent);
                    dialog.dismiss();
                })
                .setNeutralButton("Remind me later", (dialog, which) -> dialog.dismiss())
                .setNegativeButton("No, thanks", (dialog, which) -> {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }).create()
                .show();
    }
}
