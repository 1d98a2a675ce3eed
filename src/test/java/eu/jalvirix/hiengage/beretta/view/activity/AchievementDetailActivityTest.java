/*
 * Opens AchievementDetailActivity as the signed-in seed shooter against a local BackendServer and
 * checks the two-row achievement list. The first row must show its name and a badge drawable. Each
 * row's horizontal container carries the earned state in its alpha: exactly 1 for the first row
 * and 0.5 for the second.
 */
package eu.jalvirix.hiengage.beretta.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import eu.jalvirix.hiengage.beretta.R;
import standin.backend.BackendServer;

/**
 * Achievements and level, signed in to the stand-in backend as the seed shooter.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementDetailActivityTest {

    private Application app;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        System.setProperty("beretta.baseUrl", backend.start(0));
        StandIn.signInSession(app);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Lists every achievement with its badge, the earned one at full strength and the other dimmed.
     */
    @Test
    public void listsAchievementsEarnedOnesBright() {
        // Starts the screen with the showBackIcon extra set to true.
        Intent intent = new Intent(app, AchievementDetailActivity.class).putExtra("showBackIcon", true);
        AchievementDetailActivity activity = Robolectric.buildActivity(AchievementDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Items load asynchronously; waiting for exactly two also fails the test if the list ends
        // up with a different count.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // RecyclerView creates child views only after measure and layout, so getChildAt would
        // otherwise return null for these rows.
        StandIn.layout(list);
        assertEquals("First series", ((TextView) list.getChildAt(0).findViewById(R.id.nameTextView)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.iconImageView)).getDrawable());
        // A delta of 0 demands the exact alpha: 1 for the earned row, 0.5 for the dimmed one.
        assertEquals(1f, list.getChildAt(0).findViewById(R.id.horizontalContainer).getAlpha(), 0f);
        assertEquals(0.5f, list.getChildAt(1).findViewById(R.id.horizontalContainer).getAlpha(), 0f);
    }
}
