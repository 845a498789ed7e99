/*
 * Follows a first launch on an empty database. The entry screen forwards to home and finishes
 * itself. Home opens a dialog with a date picker, and its three prediction fields read unknown
 * because no period is stored.
 */
package mobi.evmeria.getbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends AppTestCase {

    @Test
    public void launcherLeadsToHomeWhichAsksForTheFirstPeriodStart() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        SafeActivity entry = Robolectric.buildActivity(SafeActivity.class, launch).setup().get();
        Intent next = Shadows.shadowOf(entry).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The entry screen must already be finishing after it starts home.
        assertTrue(entry.isFinishing());

        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The latest dialog is the one home showed; the date_pick view marks it as the
        // date-picking dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.date_pick));
        assertEquals("unknown", ((TextView) home.findViewById(R.id.today_chance)).getText().toString());
        assertEquals("unknown", ((TextView) home.findViewById(R.id.next_period)).getText().toString());
        assertEquals("unknown", ((TextView) home.findViewById(R.id.next_ovulation)).getText().toString());
    }
}
