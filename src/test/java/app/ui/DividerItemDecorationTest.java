package app.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import rf.poputi.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DividerItemDecorationTest {

    @Test
    public void drawsTheAppDividerBetweenRowsButNotBelowTheLast() {
        Application app = RuntimeEnvironment.getApplication();
        Drawable divider = ContextCompat.getDrawable(app, R.drawable.divider);
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() { return 3; }
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);

        new DividerItemDecoration(divider).onDraw(new Canvas(), list, new RecyclerView.State());

        // the last bounds set are those under the second of three rows
        assertEquals(new Rect(0, 80, 200, 80 + divider.getIntrinsicHeight()), divider.getBounds());
        assertEquals(1, divider.getIntrinsicHeight());
    }
}
