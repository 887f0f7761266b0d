/*
 * Checks the main screen and provides helpers that the other tests use to reach a row. launch
 * starts MainActivity through the package's launcher intent. showTab switches the pager and
 * returns that tab's list. bindRow binds one row through the list's adapter without any layout
 * pass. Each helper that can post work idles the main looper before it returns.
 */
package com.elvobex.html5streamingdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The main screen as the launcher starts it: tabs, rows, install and email.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    public static MainActivity launch() {
        // Going through the package manager also checks that the manifest declares a launcher
        // activity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.elvobex.html5streamingdemo");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs what setup posted to the main looper before callers inspect any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The list of the given tab, after the pager has shown it. */
    public static RecyclerView showTab(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its pages as android:switcher:<pager id>:<position>, and the
        // lookup depends on that form.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position)
                .getView().findViewById(R.id.list);
    }

    /** A row of item_game bound by the tab's own adapter. */
    public static RecyclerView.ViewHolder bindRow(RecyclerView list, int position) {
        // The holder is created with view type 0 and bound directly, so the row is never attached
        // to the list.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, position);
        return row;
    }

    @Test
    public void browsesThreeTabsOfDemos() {
        MainActivity activity = launch();

        // The tab strip's first child holds one view per tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        String[] titles = new String[tabs.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) tabs.getChildAt(i)).getText().toString();
        }
        assertEquals(Arrays.asList("HTML5", "HTML5 Streaming", "Android Streaming"), Arrays.asList(titles));

        // Expected row count for each tab, in tab order.
        int[] counts = {1, 2, 1};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(counts[i], showTab(activity, i).getAdapter().getItemCount());
        }
    }

    @Test
    public void rowShowsTheGameAndItsImagesAtTheViewSize() {
        RecyclerView list = showTab(launch(), 1);
        android.view.View row = bindRow(list, 1).itemView;

        assertEquals("2048", text(row, R.id.title));
        assertEquals("all", text(row, R.id.levels));
        assertEquals("2", text(row, R.id.devTimeSpent));
        assertEquals("Puzzle", text(row, R.id.gameType));
        assertEquals("3", text(bindRow(list, 0).itemView, R.id.levels));

        // 960x640 into a 300x200 px view: sampled by 4. 256x256 into 48x48 px: by 5 at least.
        Bitmap image = bitmap(row, R.id.image);
        Bitmap icon = bitmap(row, R.id.icon);
        // 960/4 = 240 and 640/4 = 160.
        assertEquals(240, image.getWidth());
        assertEquals(160, image.getHeight());
        // 256/5 is 51.2, so any sample size of 5 or more gives at most 51 px.
        assertTrue(icon.getWidth() <= 51);
    }

    @Test
    public void installNowAndEmailStartTheirIntents() {
        MainActivity activity = launch();
        // Tab 2, row 0's install button opens that game's store page.
        bindRow(showTab(activity, 2), 0).itemView.findViewById(R.id.installNow).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ustwo.monumentvalley", view.getDataString());

        // The email button is on the activity itself, not inside a row.
        activity.findViewById(R.id.sendEmail).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        // For a mailto URI, the scheme-specific part is the address alone.
        assertEquals("support@demo-streaming.example", email.getData().getSchemeSpecificPart());
        assertEquals("HTML5 Streaming Demo", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Bitmap bitmap(android.view.View row, int id) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(id)).getDrawable()).getBitmap();
    }
}
