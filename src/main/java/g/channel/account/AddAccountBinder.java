/*
 * Supplies the single-button row for a MultiType adapter. The binder inflates
 * item_add_new_account, and each holder wires btn_add_new so that taps go to the shared
 * HistoryClickListener along with the row's adapter position. The String item is never read, so
 * the row looks the same whatever item is bound.
 */
package g.channel.account;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.ttgame.channel.R;

import me.drakeet.multitype.ItemViewBinder;

public class AddAccountBinder extends ItemViewBinder<String, AddAccountBinder.AddAccountViewHolder> {
    private HistoryClickListener listener;
    /**
     * Only the two-argument constructor stores this, and nothing in this class reads it.
     */
    private Activity activity;

    public AddAccountBinder(HistoryClickListener listener) {
        this.listener = listener;
    }

    public AddAccountBinder(HistoryClickListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    @NonNull
    @Override
    protected AddAccountViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        View root = layoutInflater.inflate(R.layout.item_add_new_account, viewGroup, false);
        return new AddAccountViewHolder(root, listener);
    }

    /**
     * Left empty because the row has no per-item content; the click wiring set up in the holder
     * constructor stays in place across rebinds.
     */
    @Override
    protected void onBindViewHolder(@NonNull AddAccountViewHolder addNewAccountViewHolder, @NonNull String s) {

    }

    static class AddAccountViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button addButton;
        HistoryClickListener listener;

        AddAccountViewHolder(@NonNull View itemView, HistoryClickListener listener) {
            super(itemView);
            addButton = itemView.findViewById(R.id.btn_add_new);
            this.listener = listener;
            addButton.setOnClickListener(this);
        }

        /**
         * With a null listener a tap does nothing. The position is read at click time so a moved
         * row reports where it is now; during removal it can be RecyclerView.NO_POSITION.
         */
        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
