package app.api;

import java.io.IOException;
import java.util.Objects;

import androidx.arch.core.util.Function;

import okhttp3.Request;
import okhttp3.RequestBody;

import okio.Buffer;

/**
 * Builds an idempotency lookup key: the request's url().toString() value followed by the hash of
 * the body text, with every occurrence of its first line (the multipart boundary) removed and
 * everything from the first "photo" on cut off.
 */
public final class RequestKeyMapper implements Function {
    public final ApiClient client;

    // Builds the idempotency lookup key from the URL and the request body without its photo part.
    @Override
    public final Object apply(Object o) {
        Request request = (Request) o;
        Objects.requireNonNull(this.client);
        StringBuilder sb = new StringBuilder().append(request.url().toString());
        RequestBody requestBody = request.body();
        String str;
        try {
            Buffer buffer = new Buffer();
            str = "";
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                String boundary = buffer.readUtf8Line();
                String bodyText = buffer.readUtf8().replace(boundary, "");
                // Only text before "photo" counts, so the same trip end resent with another photo
                // maps to the same key.
                str = bodyText.contains("photo") ? bodyText.substring(0, bodyText.indexOf("photo")) : bodyText;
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
