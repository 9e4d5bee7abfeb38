package g.channel.account;

import java.io.Serializable;

/** A request to the pay manager; it travels to EmptyActivity as its custom data, hence Serializable. */
public abstract class BaseRequest implements Serializable {
}
