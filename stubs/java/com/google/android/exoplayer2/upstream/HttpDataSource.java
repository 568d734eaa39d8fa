// Stand-in for ExoPlayer 2 (not served here): HTTP data source factory base and its request properties.
package com.google.android.exoplayer2.upstream;

public interface HttpDataSource {
    abstract class BaseFactory {
        private final RequestProperties defaultRequestProperties = new RequestProperties();

        public final RequestProperties getDefaultRequestProperties() {
            return defaultRequestProperties;
        }
    }

    final class RequestProperties {
        /** The stand-in player sends no requests, so the value goes nowhere. */
        public void set(String name, String value) {
        }
    }
}
