// Stand-in for ExoPlayer 2 (not served here): the stand-in player reads no data.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Arguments are ignored here; ExoPlayer's builds data sources from them.
 */
public final class DefaultDataSourceFactory {
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }

    public DefaultDataSourceFactory(Context context, Object listener, HttpDataSource.BaseFactory baseDataSourceFactory) {
    }
}
