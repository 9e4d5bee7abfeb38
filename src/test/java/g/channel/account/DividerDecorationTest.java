/*
 * Lays out a RecyclerView of three 50 px rows with a vertical DividerDecoration at 300 by 600 px.
 * Each rectangle drawn through Canvas.drawRect(RectF, Paint) is recorded, so the divider positions
 * can be compared as one string. Only that drawRect overload is captured; other drawing goes to
 * the base Canvas.
 */
package g.channel.account;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DividerDecorationTest {

    /** Three 50 px rows: a 2 px divider across the list below each row but the last (the theme's divider is a filled rect). */
    @Test
    public void aVerticalListGetsFullWidthDividersBetweenItsRows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // The decoration's orientation matches the vertical LinearLayoutManager, so dividers go
        // between rows and not between columns.
        list.addItemDecoration(new DividerDecoration(activity, LinearLayoutManager.VERTICAL));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // MATCH_PARENT gives each row the list's full 300 px width, which the divider
                // rectangles span.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        // The list is measured and laid out by hand because it is never attached to a window.
        // Without this step it would have no rows to decorate.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);

        List<Rect> drawn = new ArrayList<>();
        // A Canvas without a bitmap is enough, since the overridden drawRect only rounds each
        // RectF to a Rect and keeps it.
        list.draw(new Canvas() {
            @Override
            public void drawRect(@NonNull RectF rect, @NonNull Paint paint) {
                Rect bounds = new Rect();
                rect.round(bounds);
                drawn.add(bounds);
            }
        });
        // Traced: row 0 spans y 0-50, so its divider is 50-52. Row 1 is pushed down by that 2 px
        // and spans 52-102, so its divider is 102-104. Row 2 spans 104-154 and gets no divider.
        assertEquals("[Rect(0, 50 - 300, 52), Rect(0, 102 - 300, 104)]", drawn.toString());
    }
}
