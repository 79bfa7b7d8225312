/*
 * Walks MainActivity's four steps with the back and next buttons and checks the exact title text
 * at each step. Back on step 1 and paging past step 4 must both leave the step unchanged. At the
 * end, the log output tagged Analytics must contain REACHED_STEP_1 through REACHED_STEP_4.
 */
package com.pelderen.livewallpaper.tb_wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest extends AppTestBase {

    /**
     * Waits until step finds a fragment of the given class, then compares the title view's text
     * exactly, numbering included.
     */
    private void assertStep(MainActivity activity, Class<? extends Fragment> page, String title) throws Exception {
        waitFor(() -> step(activity, page) != null);
        TextView shown = (TextView) activity.findViewById(R.id.title);
        assertEquals(title, shown.getText().toString());
    }

    @Test
    public void backAndNextMoveThroughTheFourStepsInOrder() throws Exception {
        settings(storeSettings());
        MainActivity activity = launch();
        assertStep(activity, CustomizeBackground.class, "1. Choose a background");

        // Back on the first step is expected to do nothing.
        activity.findViewById(R.id.back).performClick();
        assertStep(activity, CustomizeBackground.class, "1. Choose a background");

        activity.findViewById(R.id.next).performClick();
        assertStep(activity, CustomizeIcons.class, "2. Choose the icons");
        activity.findViewById(R.id.next).performClick();
        assertStep(activity, OtherApps.class, "3. More themes");
        activity.findViewById(R.id.next).performClick();
        assertStep(activity, ApplyLocker.class, "4. Apply the theme");

        // Paging beyond the last step must keep step 4 and its title.
        pager(activity).selectNextPage();
        assertStep(activity, ApplyLocker.class, "4. Apply the theme");

        activity.findViewById(R.id.back).performClick();
        assertStep(activity, OtherApps.class, "3. More themes");
        activity.findViewById(R.id.back).performClick();
        assertStep(activity, CustomizeIcons.class, "2. Choose the icons");
        // Returning to the icons step must again show the locker_preview view.
        assertNotNull(activity.findViewById(R.id.locker_preview));

        // Each step number must occur at least once in the log; on failure the whole log becomes
        // the message.
        String events = logged("Analytics");
        for (int i = 1; i <= 4; i++) {
            assertTrue(events, events.contains("REACHED_STEP_" + i));
        }
    }
}
