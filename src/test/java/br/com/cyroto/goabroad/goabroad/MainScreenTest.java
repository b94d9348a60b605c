/*
 * Checks the main screen's first load: one bought module and two locked. It also checks that no
 * dialog is showing after start, or after the main fragment is detached and reattached, which
 * rebuilds its view without recreating the activity.
 */
package br.com.cyroto.goabroad.goabroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startListsBoughtAndLockedModules() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the posted main-thread work so the lists are filled before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        ListView bought = c.get().findViewById(R.id.listview);
        ListView locked = c.get().findViewById(R.id.listviewoff);
        assertEquals(1, bought.getAdapter().getCount());
        assertEquals(2, locked.getAdapter().getCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        FragmentManager fragments = c.get().getSupportFragmentManager();
        Fragment main = fragments.findFragmentById(android.R.id.content);
        // commitNow applies each step at once, so the fragment is detached and reattached before
        // the looper runs again.
        fragments.beginTransaction().detach(main).commitNow();
        fragments.beginTransaction().attach(main).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // Every dialog shown so far, not only the latest one, must be closed.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }
}
