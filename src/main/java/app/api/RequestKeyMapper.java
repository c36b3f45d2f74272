package app.api;

import java.io.IOException;
import java.util.Objects;

import t.g0;
import t.k0;

import u.e;

/**
 * Builds an idempotency lookup key: the request's b.j value followed by the hash of the body text,
 * with every occurrence of buffer.C() removed and everything from the first "photo" on cut off.
 */
public final class RequestKeyMapper implements j.c.a.c.a {
    public final ApiClient client;

    // Builds the idempotency lookup key from the URL and the request body without its photo part.
    @Override
    public final Object apply(Object o) {
        ApiClient apiClient = this.client;
        g0 request = (g0) o;
        Objects.requireNonNull(apiClient);
        StringBuilder sb = new StringBuilder().append(request.b.j);
        k0 requestBody = request.e_2;
        String str;
        try {
            e buffer = new e();
            str = "";
            if (requestBody != null) {
                requestBody.e(buffer);
                String hash = buffer.C();
                String replace = buffer.U().replace(hash, "");
                // Only text before "photo" counts, so the same trip end resent with another photo
                // maps to the same key.
                str = replace.contains("photo") ? replace.substring(0, replace.indexOf("photo")) : replace;
            }
        } catch (IOException unused) {
            // A body that fails to write hashes this fixed text, so all such requests to one URL
            // share a key.
            str = "did not work";
        }
        return sb.append(str.hashCode()).toString();
    }

    public RequestKeyMapper(ApiClient apiClient) {
        this.client = apiClient;
    }
}
