/*
 * Callback fired when the history entry at a position is to be deleted.
 */
package g.channel.account;

public interface HistoryDeleteListener {
    void onItemDelete(int position);
}
