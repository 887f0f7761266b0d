/*
 * Prints the main screen as text under Robolectric. For each pager tab it prints the title, then
 * binds each row with MainActivityTest's helpers and walks the row's view tree. Texts print as
 * they are and images with a bitmap print their pixel size. Other groups are walked depth first,
 * and any other view prints nothing.
 */
package com.elvobex.html5streamingdemo;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (not a test; see the README): MainActivity as the launcher starts it under
 * Robolectric, then what each tab lists, row by row.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        MainActivity activity = MainActivityTest.launch();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The tab count comes from the pager's adapter, so new tabs print without any change here.
        for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
            RecyclerView list = MainActivityTest.showTab(activity, tab);
            System.out.println("== tab " + pager.getAdapter().getPageTitle(tab));
            for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
                System.out.println("-- row " + row);
                print(MainActivityTest.bindRow(list, row).itemView);
            }
        }
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            BitmapDrawable image = (BitmapDrawable) ((ImageView) view).getDrawable();
            System.out.println("   [image " + image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
