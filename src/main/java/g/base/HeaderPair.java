/*
 * An immutable name and value, carried in the header lists of AuthorizeApi calls.
 */
package g.base;

/** An HTTP header. */
public class HeaderPair {
    private final String name;
    private final String value;

    public HeaderPair(String name, String value) {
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
