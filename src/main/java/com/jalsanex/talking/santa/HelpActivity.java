/*
 * Shows the help ViewPager and, while the activity is resumed, calls the adapter's onNext every
 * PAGE_DELAY_MS through a self-reposting runnable on the main-thread handler; onResume starts it
 * and onPause removes it, so the pages never move while the screen is hidden.
 */
package com.jalsanex.talking.santa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;

/**
 * Help pages that move on by themselves every 3 s while the screen is in front.
 */
public class HelpActivity extends Activity {

    private static final long PAGE_DELAY_MS = 3000;
    private ViewPagerAdapter adapter;
    private Handler handler = new Handler();
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            adapter.onNext();
            // Reposting from run keeps exactly one tick pending, and removeCallbacks in onPause
            // clears that one.
            handler.postDelayed(this, PAGE_DELAY_MS);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ViewPager pager = findViewById(R.id.pager);
        adapter = new ViewPagerAdapter(pager);
        pager.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.postDelayed(next, PAGE_DELAY_MS);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(next);
    }
}
