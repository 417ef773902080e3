// Stand-in for Google Play services' API client, which needs Google's services and can't be had here.
// It only records the APIs it was built with.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final List<Object> apis;

    private GoogleApiClient(List<Object> apis) {
        this.apis = apis;
    }

    public static class Builder {

        private final List<Object> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            apis.add(api);
            return this;
        }

        /**
         * Accepts an empty list, while Google's builder throws when no API was added.
         */
        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
