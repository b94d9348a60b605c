/*
 * Checks in-app purchases, with IabHelper.reportPurchase setting what the store reports: a product
 * id and payload, or null for nothing. A purchase restored at start moves its module to the bought
 * list and stores it. Tapping a locked module buys it only when the matching product is reported.
 * A different product or payload changes nothing.
 */
package br.com.cyroto.goabroad.goabroad;

import static br.com.cyroto.goabroad.goabroad.Screens.clickItem;
import static br.com.cyroto.goabroad.goabroad.Screens.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import br.com.cyroto.goabroad.goabroad.dao.LessonDao;
import br.com.cyroto.goabroad.goabroad.model.ParentLesson;
import br.com.cyroto.goabroad.goabroad.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void storeAnswersUnpaidAgain() {
        IabHelper.reportPurchase(null, null);
    }

    @Test
    public void restoreAtStartMarksWhatTheStoreReportsBought() {
        // Product 3 with a payload reported before start moves Emergencies to the bought list and
        // stores it as bought, with no dialog left showing.
        IabHelper.reportPurchase("3", "from an earlier install");
        MainActivity main = startMain();
        assertEquals("[Boarding, Emergencies]", names(main, R.id.listview));
        assertEquals("[In Flight]", names(main, R.id.listviewoff));
        assertTrue(new LessonDao(main).isBought(3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buyingALockedModuleMovesItOnlyWhenPaid() {
        MainActivity main = startMain();
        // With nothing reported, tapping the first locked module leaves both lists as they were.
        clickItem((ListView) main.findViewById(R.id.listviewoff), 0);
        assertEquals("[In Flight, Emergencies]", names(main, R.id.listviewoff));

        // Once product 2 is reported, the same tap moves In Flight to the bought list.
        IabHelper.reportPurchase("2", null);
        clickItem((ListView) main.findViewById(R.id.listviewoff), 0);
        assertEquals("[Boarding, In Flight]", names(main, R.id.listview));
        assertEquals("[Emergencies]", names(main, R.id.listviewoff));

        // Clearing the report later does not undo the purchase: a new main screen still lists In
        // Flight as bought.
        IabHelper.reportPurchase(null, null);
        assertEquals("[Boarding, In Flight]", names(startMain(), R.id.listview));
    }

    @Test
    public void aPurchaseOfAnotherProductOrPayloadChangesNothing() {
        MainActivity main = startMain();
        // Product 3 does not match the tapped module, and product 2 with the payload "forged" is
        // not accepted either, so neither is stored as bought.
        IabHelper.reportPurchase("3", null);
        clickItem((ListView) main.findViewById(R.id.listviewoff), 0);
        IabHelper.reportPurchase("2", "forged");
        clickItem((ListView) main.findViewById(R.id.listviewoff), 0);
        assertEquals("[Boarding]", names(main, R.id.listview));
        assertFalse(new LessonDao(main).isBought(2));
        assertFalse(new LessonDao(main).isBought(3));
    }

    /**
     * Joins a list's module names as "[A, B]" so that a whole list can be compared in one
     * assertion.
     */
    private static String names(MainActivity main, int list) {
        StringBuilder names = new StringBuilder();
        ListView view = main.findViewById(list);
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            names.append(names.length() == 0 ? "" : ", ").append(((ParentLesson) view.getAdapter().getItem(i)).getName());
        }
        return "[" + names + "]";
    }
}
