package g.channel.account;

/** A name/value pair (an HTTP header) passed between the passport layer and the host's network stack. */
public class NetworkParam {
    private final String name;
    private final String value;

    public NetworkParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
