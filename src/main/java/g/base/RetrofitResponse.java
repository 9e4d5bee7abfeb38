/*
 * Holds one HTTP answer without changing it: the nested Raw carries the status code and message,
 * and code(), isSuccessful() and toString() all read through raw, so a response built with a null
 * Raw fails on those calls. Headers and body are returned as passed in.
 */
package g.base;

import java.util.List;

/** One HTTP response: status, headers and the parsed body. */
public class RetrofitResponse<T> {

    /** The status line. */
    public static class Raw {
        private final int code;
        private final String message;

        public Raw(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Raw raw;
    private final List<HeaderPair> headers;
    private final T body;

    public RetrofitResponse(Raw raw, List<HeaderPair> headers, T body) {
        this.raw = raw;
        this.headers = headers;
        this.body = body;
    }

    public T body() {
        return body;
    }

    public int code() {
        return raw.getCode();
    }

    /**
     * Only the 2xx range counts: 200 and 299 give true, 199 and 300 give false. A 304 or a 404 is
     * still a response that arrived, but it is not a success.
     */
    public boolean isSuccessful() {
        return raw.getCode() >= 200 && raw.getCode() < 300;
    }

    public List<HeaderPair> headers() {
        return headers;
    }

    public Raw raw() {
        return raw;
    }

    @Override
    public String toString() {
        // Headers are left out of the text. The body is rendered through string concatenation, so
        // a null body shows as "null".
        return "RetrofitResponse{code=" + raw.getCode() + ", message=" + raw.getMessage() + ", body=" + body + "}";
    }
}
