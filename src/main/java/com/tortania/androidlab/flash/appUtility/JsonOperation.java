/*
 * Loads a text file from the app's assets through the Context given at construction. It reads the
 * file in 4 KB chunks into memory and decodes the bytes as UTF-8 once the stream ends.
 */
package com.tortania.androidlab.flash.appUtility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the JSON files shipped in assets/.
 */
public class JsonOperation {

    private Context context;

    public JsonOperation(Context context) {
        this.context = context;
    }

    /**
     * Returns the whole text (UTF-8) of assets/fileName; throws IOException when it cannot be read.
     */
    public String read_json_fromAsset(String fileName) throws IOException {
        // open throws IOException when the asset is missing. The finally below closes the stream
        // on every later path, including a failed read.
        InputStream in = context.getAssets().open(fileName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end, not per chunk, keeps intact a multi-byte character that is
            // split across two 4096-byte reads.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
