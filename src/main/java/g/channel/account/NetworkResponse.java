package g.channel.account;

import java.util.List;

/** The raw HTTP answer that the host's network stack hands back to the passport layer. */
public class NetworkResponse {
    private final String message;
    private final int code;
    private final List<NetworkParam> headers;
    private final String body;

    public NetworkResponse(String message, int code, List<NetworkParam> headers, String body) {
        this.message = message;
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public List<NetworkParam> getHeaders() {
        return headers;
    }

    public String getBody() {
        return body;
    }
}
