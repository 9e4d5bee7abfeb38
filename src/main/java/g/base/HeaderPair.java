package g.base;

/** An HTTP header, for callers that read it through getters. */
public class HeaderPair extends Header {
    public HeaderPair(String name, String value) {
        super(name, value);
    }

    public String getName() {
        return name();
    }

    public String getValue() {
        return value();
    }
}
