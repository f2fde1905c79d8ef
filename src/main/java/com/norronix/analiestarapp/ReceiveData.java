package com.norronix.analiestarapp;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;


/**
 * Posts an action and its two values to the site's ajaxapp.php as a form, off the main thread, and
 * reads the answer's first line. For "getversion" the value is the app's versionName, and the
 * answer "1" means that a newer version exists. A failed request changes nothing.
 */
public class ReceiveData extends AsyncTask<URL, Void, String> {

    private final String action, value1, value2;

    public ReceiveData(Context context, String action, String value1, String value2) {
        this.action = action;
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override
    protected String doInBackground(URL... urls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) urls[0].openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            String form = "action=" + URLEncoder.encode(action, "UTF-8")
                    + "&value1=" + URLEncoder.encode(value1, "UTF-8")
                    + "&value2=" + URLEncoder.encode(value2, "UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String answer = reader.readLine();
            reader.close();
            return answer;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String answer) {
        if (answer != null && action.equals("getversion")) {
            // anything but "1" keeps Update hidden
            MainActivity.newVersion = answer.trim().equals("1") ? 1 : 0;
        }
    }
}
