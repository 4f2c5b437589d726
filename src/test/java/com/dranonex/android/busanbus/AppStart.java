/*
 * Waits for the start to finish in two stages: first the stored DB version must equal the version
 * in Configuration, then the line list must have rows. Only then does it read the tab titles and
 * two lists and draw the window. Page switches go through the ViewPager, each followed by a wait,
 * because the stop list only exists after its page is shown.
 */
package com.dranonex.android.busanbus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.dranonex.android.busanbus.activity.MainActivity;
import com.dranonex.android.busanbus.database.FavoriteDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on this host: MainActivity in Robolectric on an empty data folder, its servers
 * answered by the local server of stubs/. Prints what the screen shows and writes
 * target/app-start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer.use();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version from Configuration is null until the server's reply is stored, so this waits
        // both for that reply and for a DB that carries the same version.
        StubServer.idleUntil(() -> {
            String version = Configuration.getInstance().GetValue(AppString.JsonFieldLastDBVer);
            return version != null && version.equals(new FavoriteDB(0, activity).db_versionCheck());
        });
        // Rows exist only once the list is laid out with data; printing earlier would show
        // nothing.
        StubServer.idleUntil(() -> ((ListView) activity.findViewById(R.id.busline_list_view)).getChildCount() > 0);

        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            System.out.println("tab: " + pager.getAdapter().getPageTitle(i));
        }
        print(activity.findViewById(R.id.busline_list_view), "line");
        pager.setCurrentItem(2, false);
        // After the switch to page 2 the stop list may not exist yet, so the wait is for a
        // non-null view.
        StubServer.idleUntil(() -> activity.findViewById(R.id.busstop_list_view) != null);
        print(activity.findViewById(R.id.busstop_list_view), "stop");
        // Page 1 is left current for the screenshot, and an idle pass that always succeeds lets
        // the switch settle.
        pager.setCurrentItem(1, false);
        StubServer.idleUntil(() -> true);

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode lets draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative, so target/ must exist under the working directory or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app-start.png");
    }

    /**
     * Prints each string that Screen.rows returns for the list, prefixed with its label.
     */
    private static void print(ListView list, String label) {
        for (String row : Screen.rows(list)) {
            System.out.println(label + ": " + row);
        }
    }
}
