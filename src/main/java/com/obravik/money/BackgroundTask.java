package com.obravik.money;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a request to the game server off the main thread. execute("register", a, b, c) posts the
 * three values, in the order given, as a form to the address in the string resource register_url.
 */
public class BackgroundTask extends AsyncTask<String, Void, Void> {
    Context ctx;

    BackgroundTask(Context ctx) {
        this.ctx = ctx;
    }

    @Override
    protected Void doInBackground(String... params) {
        // The action comes first. Any action but "register" does nothing, and "register" needs
        // three more values. Only IOException is caught, so too few values throw past it.
        String method = params[0];
        if (method.equals("register")) {
            try {
                // Each value is encoded, so an "&" or "=" inside one cannot split or add fields.
                String data = "value1=" + URLEncoder.encode(params[1], "UTF-8")
                        + "&value2=" + URLEncoder.encode(params[2], "UTF-8")
                        + "&value3=" + URLEncoder.encode(params[3], "UTF-8");
                HttpURLConnection connection = (HttpURLConnection) new URL(ctx.getString(R.string.register_url)).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                os.write(data.getBytes("UTF-8"));
                os.close();
                // Reading the response code completes the exchange. The code itself is not
                // checked.
                connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                // The server cannot be reached; the game goes on without the report.
            }
        }
        return null;
    }
}
