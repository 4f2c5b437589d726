/*
 * Builds a favorites DB from assets in the Robolectric app's database folder. It then drives
 * DBFavorite through insert, type filters, reordering, renaming and deleting. Each result is
 * compared as one string of titles joined by spaces, so a single assertion checks both membership
 * and order.
 */
package com.dranonex.android.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranonex.android.busanbus.beans.ListFavorite;
import com.dranonex.android.busanbus.database.DBFavorite;
import com.dranonex.android.busanbus.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** DBFavorite's rules under the favorites tab and the stop favorite picker. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRulesTest {

    /** Jobs 9, 28: type filters, saved order (new ones after it), rename and delete by row, ids kept as given. */
    @Test
    public void favorites() {
        Context context = RuntimeEnvironment.getApplication();
        // getDatabasePath only names a path, so the folder is created before InitFavoriteDB writes
        // into it.
        context.getDatabasePath("x").getParentFile().mkdirs();
        FileUtil.InitFavoriteDB(context.getAssets(), context.getDatabasePath("x").getParent() + "/", "customer_info.sqlite");
        DBFavorite db = new DBFavorite(0, context);
        // Inserts one favorite of each type from 0 to 4, titled t0 to t4.
        for (int type = 0; type <= 4; type++) {
            ListFavorite f = new ListFavorite();
            f.setType(type);
            f.setId("52000" + type + "0000");
            f.setTitle("t" + type);
            f.setSubtitle("1,t" + type);
            assertTrue(db.insert_favorite(f));
        }
        // Filter 0 returns all five, filter 1 returns types 1 to 4, and filter 2 returns only type
        // 0.
        assertEquals(5, db.select_favorite(0).size());
        assertEquals("t1 t2 t3 t4", titles(db.select_favorite(1)));
        assertEquals("t0", titles(db.select_favorite(2)));

        ArrayList<ListFavorite> order = db.select_favorite(0);
        // Descending titles give t4 t3 t2 t1 t0 as the saved order, and the later insert must land
        // after them rather than sort by title.
        order.sort((a, b) -> b.getTitle().compareTo(a.getTitle()));
        assertTrue(db.UpdateFavoriteSeq(order));
        ListFavorite f = new ListFavorite();
        f.setType(0);
        f.setId("170610");
        f.setTitle("서면역");
        f.setSubtitle("서면역(52168)");
        db.insert_favorite(f);
        assertEquals("t4 t3 t2 t1 t0 서면역", titles(db.select_favorite(0)));

        // order still holds the sorted list, so index 1 is t3, renamed to a title with an
        // apostrophe, and index 0 is t4, which is deleted by its rowid.
        assertTrue(db.update_favorite(order.get(1).getRowid(), "it's 3"));
        assertTrue(db.delete_favorite(order.get(0).getRowid()));
        assertEquals("it's 3 t2 t1 t0 서면역", titles(db.select_favorite(0)));
        assertEquals("it's 3 t2 t1", titles(db.select_favorite(1)));

        // ids are text: leading zeros and letters stay
        for (String id : new String[] {"0170610", "A170610"}) {
            // f keeps type 0, so each insert appears last under filter 2, and its id must come
            // back exactly as given.
            f.setId(id);
            assertTrue(db.insert_favorite(f));
            ArrayList<ListFavorite> stops = db.select_favorite(2);
            assertEquals(id, stops.get(stops.size() - 1).getId());
        }
    }

    private static String titles(ArrayList<ListFavorite> items) {
        // Adds a space before every title except the first, so there is no leading space.
        StringBuilder text = new StringBuilder();
        for (ListFavorite item : items) {
            text.append(text.length() > 0 ? " " : "").append(item.getTitle());
        }
        return text.toString();
    }
}
