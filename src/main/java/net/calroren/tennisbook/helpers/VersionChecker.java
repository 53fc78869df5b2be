/*
 * Checks whether the installed app's version name matches the version shown on its Play Store
 * page. checkCurrentVersion reads the package info and starts an AsyncTask. The task fetches and
 * parses the page off the main thread and stores latestVersion. onPostExecute compares the two on
 * the main thread and tells the listener. The listener has to be set before the task finishes, or
 * the result is lost.
 */
package net.calroren.tennisbook.helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import net.calroren.tennisbook.App;
import net.calroren.tennisbook.Constants;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/****
 *
 * This class is used to check whether the application is the latest or not
 *
 */
public class VersionChecker {

    private static final String TAG = VersionChecker.class.getCanonicalName();

    /**
     * Shared instance; its fields persist between checks, so if a later fetch fails the earlier
     * latestVersion is still compared.
     */
    public static VersionChecker instance = new VersionChecker();

    /**
     * Written in doInBackground on a worker thread and read in onPostExecute, which AsyncTask runs
     * afterwards on the main thread.
     */
    String latestVersion;

    String currentVersion;

    public interface OnVersionChecked{
        void versionIsLatest(boolean isLatest);
    }

    public OnVersionChecked onVersionChecked;

    public void setOnVersionChecked(OnVersionChecked onVersionChecked){
        this.onVersionChecked = onVersionChecked;
    }


    public void checkCurrentVersion() {
        try {
            PackageManager pm = App.getAppContext().getPackageManager();
            PackageInfo pInfo = null;

            try {
                pInfo = pm.getPackageInfo(App.getAppContext().getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e1) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "checkCurrentVersion: ", e1);
            }
            // If the package info cannot be read, no fetch starts and the listener is never
            // called.
            if (pInfo != null) {
                currentVersion = pInfo.versionName;

                new GetLatestVersion().execute();
            }
        } catch (Exception w) {
            if (Constants.DEBUG_MODE) Log.e(TAG, "checkCurrentVersion: ", w);
        }
    }


    private class GetLatestVersion extends AsyncTask<String, String, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            try {
                // A Jsoup GET of the store details page for this package, with hl=it, run in the
                // background.
                Document doc = Jsoup.connect("https://play.google.com/store/apps/details?id=" + App.getAppContext().getPackageName() + "&hl=it").get();
                // Takes the first element whose itemprop is softwareVersion; if none exists,
                // first() returns null and text() throws, which the catch logs, leaving
                // latestVersion unchanged.
                latestVersion = doc.getElementsByAttributeValue("itemprop", "softwareVersion").first().text();


            } catch (Exception e) {
                if (Constants.DEBUG_MODE) Log.e(TAG, "doInBackground: ", e);
            }


            // The empty JSONObject carries no data; it only passes through to onPostExecute.
            return new JSONObject();
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // The callback only ever gets false: when the strings differ.
            // Equal versions or a failed lookup produce no callback.
            if (latestVersion != null){
                // Exact case-insensitive string comparison, so "1.2" and "1.2.0" count as
                // different.
                if (!currentVersion.equalsIgnoreCase(latestVersion)){
                    if (onVersionChecked!= null){
                        onVersionChecked.versionIsLatest(false);
                    }
                }
            }else{
                if (Constants.DEBUG_MODE) Log.d(TAG, "onPostExecute: latest version unknown");
            }

            super.onPostExecute(jsonObject);
        }
    }
}
