// Stand-in for ExoPlayer 2 (not served here): the stand-in player reads no data.
package com.google.android.exoplayer2.upstream;

public final class DefaultHttpDataSourceFactory extends HttpDataSource.BaseFactory {
    /**
     * Both ignored here; ExoPlayer's sends the user agent with each request.
     */
    public DefaultHttpDataSourceFactory(String userAgent, Object listener) {
    }
}
