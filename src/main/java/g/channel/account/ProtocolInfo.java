/*
 * A serializable title and URL pair for one protocol document, carried in a navigation Bundle.
 */
package g.channel.account;

import java.io.Serializable;

public class ProtocolInfo implements Serializable {
    public String protocolTitle;
    public String protocolUrl;
}
