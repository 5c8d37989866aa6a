/*
 * Launches the app as the launcher would and runs the main looper until the main screen has loaded
 * its categories and offers from the backend server that BackendTest starts. It then optionally
 * draws the screen into a PNG, opens the navigation drawer, prints the text of both, and asserts
 * that the category names appear.
 */
package com.gartefen.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gartefen.main.activity.NewMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: CustomerApp, then NewMainActivity from the launcher intent, against the backend
 * stand-in. Also the README's start command: it prints what the main screen shows and saves a PNG
 * of it to the file named by system property start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends BackendTest {

    @Test
    public void startsOnMainScreenWithCategoriesAndOffers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checking the component of the launch intent shows that the manifest's launcher entry
        // resolves to NewMainActivity, beyond the class merely being able to start.
        assertEquals(NewMainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is laid out and has the size the bitmap below is built from.
        NewMainActivity activity = Robolectric.buildActivity(NewMainActivity.class, launch).setup().get();
        View screen = activity.getWindow().getDecorView();

        RecyclerView offers = screen.findViewById(R.id.recyclerView);
        // The offers arrive on worker threads, so the condition polls for the category text and
        // for a non-empty adapter; a still-null adapter counts as not loaded.
        waitUntil("the categories and offers", () -> textOf(screen).contains("For men")
                && offers.getAdapter() != null && offers.getAdapter().getItemCount() > 0);
        // The text is captured before the drawer opens, so the printout and the final assertion
        // use the screen as it first appeared.
        String text = textOf(screen);
        String png = System.getProperty("start.png");
        if (png != null) {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // Passing false skips the opening animation; the wait still idles the looper so the open
        // state is settled before the drawer's text is read.
        drawer.openDrawer(GravityCompat.START, false);
        waitUntil("the drawer", () -> drawer.isDrawerOpen(GravityCompat.START));
        System.out.println("=== main screen ===\n" + text + "offers shown: " + offers.getAdapter().getItemCount()
                + "\n=== drawer ===\n" + textOf(screen.findViewById(R.id.nav_view)) + "===================");
        assertTrue(text, text.contains("For women") && text.contains("Electronics") && text.contains("For home"));
    }
}
