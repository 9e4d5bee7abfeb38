/*
 * Callback for a click on a history entry, receiving the clicked view and its position.
 */
package g.channel.account;

import android.view.View;

public interface HistoryClickListener {
    void onItemClick(View view, int position);
}
