package app.api;

import t.g0;

/**
 * Every request to one URL shares one key, whatever its body.
 */
public final class UrlKeyMapper implements j.c.a.c.a {
    public static final UrlKeyMapper INSTANCE = new UrlKeyMapper();

    @Override
    public final Object apply(Object o) {
        g0 request = (g0) o;
        ApiClient apiClient = ApiClient.INSTANCE;
        return request.b.j;
    }

}
