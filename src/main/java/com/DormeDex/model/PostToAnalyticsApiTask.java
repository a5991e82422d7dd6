/*
 * Posts one analytics event in the background and queues it in Realm when delivery fails.
 * doInBackground takes an action, a token and a string map, checks connectivity and DNS, and posts
 * the map as a form query with a token Authorization header. It returns the response body, or null
 * on any failure. When offline, on a non-200 status or on an IOException, saveForLater stores the
 * action and the map as JSON with the next sequential Id. Errors building the URL and DNS failures
 * return null without queuing.
 */
package com.DormeDex.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.DormeDex.XanApplication;
import com.DormeDex.reader.utils.NetworkUtils;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class PostToAnalyticsApiTask extends AsyncTask<Object, String, String> {
    public static final String TAG = "PostToAnalyticsApiTask";

    @Override
    protected String doInBackground(Object... params) {
        // params must be, in order, a String action, a String token and a Map<String,String>.
        // Other types throw ClassCastException on the background thread.
        String action = (String) params[0];
        String token = (String) params[1];
        Map<String, String> vars = (Map<String, String>) params[2];

        if (isOnline()) {
            URI uri;
            URL url;
            try {
                // Any exception while building the endpoint URI or URL returns null, and the event
                // is not queued.
                uri = URI.create(AnalyticsApi.getEndpoint(action));
                url = new URL(AnalyticsApi.getEndpoint(action));
            } catch (Exception e) {
                return null;
            }

            // A failed host lookup also returns null without saving the event.
            if (!NetworkUtils.testDNS(uri.getHost())) {
                return null;
            }

            try {
                // The scheme test is case-sensitive, so "HTTPS" takes the plain branch. That still
                // works because HttpsURLConnection extends HttpURLConnection. The two branches
                // differ only in the connection class.
                if (uri.getScheme().equals("https")) {
                    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Authorization", "Token token=" + token);

                    // getOutputStream opens the connection itself, so the body is sent here and
                    // the later connect() call has no further effect.
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(XanServer.getQuery(vars));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    // A non-200 response is logged and queued, and the task returns null.
                    if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                        Log.wtf("AnalyticsApi", conn.getResponseMessage());
                        saveForLater(action, vars);
                        return null;
                    }

                    Log.i("AnalyticsApi", conn.getResponseMessage());
                    // The body read by XanServer.getRequestResponseString becomes the task result
                    // passed to onPostExecute.
                    return XanServer.getRequestResponseString(conn);
                } else {
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setReadTimeout(10000 /* milliseconds */);
                    conn.setConnectTimeout(15000 /* milliseconds */);
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Authorization", "Token token=" + token);

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(XanServer.getQuery(vars));
                    writer.flush();
                    writer.close();
                    os.close();

                    conn.connect();
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        Log.wtf("AnalyticsApi", conn.getResponseMessage());
                        saveForLater(action, vars);
                        return null;
                    }

                    Log.i("AnalyticsApi", conn.getResponseMessage());
                    return XanServer.getRequestResponseString(conn);
                }
            } catch (IOException e) {
                // An IOException at any step, including reading the response, queues the event.
                Log.wtf("AnalyticsApi", "IOException: " + e.getMessage());
                saveForLater(action, vars);
            }
        } else {
            // With no connected network the event is queued without trying the network.
            saveForLater(action, vars);
        }

        return null;
    }

    /**
     * Opens a Realm with the builder's default settings for the app context. Inside one write
     * transaction it reads the largest Id and stores the new row at that value plus one, or 1 if
     * the table is empty. For example, existing Ids 1 to 4 give 5. Realm runs write transactions
     * one at a time, so two concurrent saves cannot take the same Id.
     */
    private void saveForLater(String action, Map<String, String> vars) {
        RealmConfiguration realmConfig = new RealmConfiguration.Builder(XanApplication.appContext).build();
        Realm realm = Realm.getInstance(realmConfig);
        realm.beginTransaction();
        AnalyticsPostRequest toSave = new AnalyticsPostRequest();
        Number currentIdNum = realm.where(toSave.getClass()).max("Id");
        int nextId;
        if (currentIdNum != null) {
            nextId = currentIdNum.intValue() + 1;
        } else {
            nextId = 1;
        }

        toSave.setId(nextId);
        toSave.setAction(action);
        Gson gson = new Gson();
        // The map is stored as a JSON object string of its key/value pairs.
        toSave.setJsonData(gson.toJson(vars));

        realm.copyToRealm(toSave);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * True only when an active network exists and reports connected. This does not prove the
     * endpoint is reachable, which is why the DNS test follows.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) XanApplication.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

    @Override
    protected void onPostExecute(String result) {
        // result is null on every failure path, including events that were queued.
        Log.wtf("POST TO ANALYTICS API RESULT", result);
    }
}
