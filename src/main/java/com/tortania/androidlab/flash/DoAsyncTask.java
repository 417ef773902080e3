/*
 * Sends one HTTP POST off the UI thread and reports the outcome through delegate. doInBackground
 * opens the connection, writes the body, reads the reply and sets failed on any error path.
 * onPostExecute, which AsyncTask runs on the UI thread after doInBackground returns, sends the
 * result string to processFinish or processFinishError according to that flag.
 */
package com.tortania.androidlab.flash;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * POSTs a form body and hands the reply to delegate on the UI thread. execute takes the URL, the
 * url-encoded body and, optionally, the timeout in milliseconds as text. A task runs only once, so
 * callers create one per request.
 */
public class DoAsyncTask extends AsyncTask<String, Void, String> {

    /**
     * Used when no timeout is passed or it is not a number; the recharge dialogs also wait two
     * minutes.
     */
    private static final int DEFAULT_TIMEOUT = 120000;

    /**
     * Must be assigned before execute. If it is still null when the task finishes, the result is
     * dropped without notice.
     */
    public AsyncResponse delegate = null;

    /**
     * Set on every error path before returning, so onPostExecute can tell an error string from a
     * real response body.
     */
    private boolean failed = false;

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            int timeout = DEFAULT_TIMEOUT;
            // For example, "30000" waits 30 s, while "abc", "0" or "-5" fall back to 120000 ms. A
            // missing or null third argument also keeps the default.
            if (params.length > 2 && params[2] != null) {
                try {
                    timeout = Integer.parseInt(params[2].trim());
                } catch (NumberFormatException e) {
                    timeout = DEFAULT_TIMEOUT;
                }
                if (timeout <= 0) {
                    timeout = DEFAULT_TIMEOUT;
                }
            }

            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(timeout);
            // The same value bounds the connect and each blocking read, so a reply arriving in
            // several slow reads can take longer than timeout in total.
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            // A missing or null body is sent as zero bytes, so the POST is still made.
            byte[] body = (params.length > 1 && params[1] != null ? params[1] : "").getBytes("UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();

            int status = connection.getResponseCode();
            // For status 400 and above, the error stream is used instead, and it may be null. Its
            // content is read to the end but not returned.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
                in.close();
            }
            if (status >= 400) {
                failed = true;
                // For example, a 404 reply yields "HTTP 404" whatever its body holds.
                return "HTTP " + status;
            }
            return reply.toString("UTF-8");
        } catch (SocketTimeoutException e) {
            failed = true;
            return "timeout";
        } catch (Exception e) {
            failed = true;
            // Falls back to toString when the exception has no message, so processFinishError
            // never gets null.
            return e.getMessage() != null ? e.getMessage() : e.toString();
        } finally {
            // Runs on success and on every failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate == null) {
            return;
        }
        if (failed) {
            delegate.processFinishError(result);
        } else {
            delegate.processFinish(result);
        }
    }
}
