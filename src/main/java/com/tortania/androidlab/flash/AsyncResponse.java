package com.tortania.androidlab.flash;

/**
 * Callback of DoAsyncTask. Both methods run on the UI thread.
 */
public interface AsyncResponse {

    /**
     * The raw response body of a request that got an answer.
     */
    void processFinish(String output);

    /**
     * "timeout" when the request timed out, otherwise another non-null description of the failure.
     */
    void processFinishError(String output);
}
