/*
 * Maps a request to its full URL string, giving one idempotency key per exact URL regardless of
 * body.
 */
package app.api;

import androidx.arch.core.util.Function;

import okhttp3.Request;

public final class UrlKeyMapper implements Function {
    public static final UrlKeyMapper INSTANCE = new UrlKeyMapper();

    @Override
    public final Object apply(Object o) {
        Request request = (Request) o;
        return request.url().toString();
    }

}
