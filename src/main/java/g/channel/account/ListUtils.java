/*
 * Copies varargs items in order into a new ArrayList. A null array returns null, and a call with
 * no arguments returns an empty list.
 */
package g.channel.account;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {
    public static <T> List<T> withList(T... items) {
        if (items != null) {
            List<T> list = new ArrayList<>();
            for (T item : items) {
                list.add(item);
            }
            return list;
        } else {
            return null;
        }
    }
}
