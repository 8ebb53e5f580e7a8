/*
 * Drives the home and Santa screens under Robolectric and checks the exit dialog, the help pager,
 * the share, rate and more-apps buttons and the ad counter. Ads are seen only as log lines tagged
 * StartApp, AdColony or AppBrain, which adsShown collects from ShadowLog. setUp builds both
 * screens, then shows one ad and clears the log. Every test therefore starts from a zeroed counter
 * and an empty log. AdContainer is used only through static calls, so the tests rely on that reset
 * rather than on a fresh object.
 */
package com.jalsanex.talking.santa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home screen's exit dialog, help, share, rate and the ads, through the stand-ins' log lines. */
@RunWith(RobolectricTestRunner.class)
public class HomeHelpAndAdsTest {

    /**
     * Store link that both the Rate button and the exit dialog's Rate App button must open as the
     * Intent's data.
     */
    private static final String MARKET = "market://details?id=com.jalsanex.talking.santa";
    private ActivityController<MainActivity> homeController;
    private MainActivity home;
    private SantaFinalActivity santa;

    @Before
    public void setUp() {
        // Built first because tap() searches this window for its buttons, and shouldShowAd is also
        // called with it.
        santa = Robolectric.buildActivity(SantaFinalActivity.class).setup().get();
        // The home screen initialises the ads; showing one sets the ad counter back to 0.
        homeController = Robolectric.buildActivity(MainActivity.class).setup();
        home = homeController.get();
        AdContainer.showAd(home);
        // Cleared after showAd so that adsShown counts only the ads the test itself causes.
        ShadowLog.clear();
    }

    /** The networks that showed an ad since the last clear, in order. */
    private static List<String> adsShown() {
        List<String> shown = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Other log lines are skipped, and the kept tags stay in the order the ads were
            // logged.
            if (item.tag.equals("StartApp") || item.tag.equals("AdColony") || item.tag.equals("AppBrain"))
                shown.add(item.tag);
        }
        return shown;
    }

    /**
     * Matches any view on the Santa screen whose text contains the label, ignoring case, and
     * clicks the first one; with no match get(0) throws and the test fails.
     */
    private void tap(String label) {
        ArrayList<View> found = new ArrayList<>();
        santa.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /**
     * Sends a whole back press to home and returns the newest dialog, failing unless its title is
     * Exit?; if no dialog exists, the shadow call fails on null.
     */
    private AlertDialog pressBack() {
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Exit?", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Checks the button's label before clicking it, then idles the main looper so the work the
     * click posts, such as the dismiss, runs before the caller asserts.
     */
    private static void press(AlertDialog dialog, int which, String label) {
        assertEquals(label, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOpensTheExitDialogWhoseButtonsRateExitAndCancel() {
        AlertDialog dialog = pressBack();
        press(dialog, DialogInterface.BUTTON_POSITIVE, "Rate App");
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MARKET, rate.getDataString());
        // No app handles market links: the home screen stays.
        shadowOf(home.getApplication()).checkActivities(true);
        press(pressBack(), DialogInterface.BUTTON_POSITIVE, "Rate App");
        assertNull(shadowOf(home).getNextStartedActivity());

        dialog = pressBack();
        press(dialog, DialogInterface.BUTTON_NEUTRAL, "Cancel");
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        dialog = pressBack();
        press(dialog, DialogInterface.BUTTON_NEGATIVE, "Exit");
        assertTrue(home.isFinishing());
        // Once destroyed, its three snow emitters are cancelled and their views removed.
        ViewGroup content = home.findViewById(android.R.id.content);
        // Four children are the layout plus one particle view per emitter; destroying home must
        // leave only the layout.
        assertEquals(4, content.getChildCount());
        homeController.pause().stop().destroy();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void helpShowsFourPagesThatMovePingPongEveryThreeSecondsUntilPaused() {
        tap("Help");
        ActivityController<HelpActivity> controller = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(santa).getNextStartedActivity()).setup();
        ViewPager pager = controller.get().findViewById(R.id.pager);
        // Each page is created into a throwaway FrameLayout and identified by the drawable
        // resource it was inflated from.
        int[] pages = {R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4};
        assertEquals(pages.length, pager.getAdapter().getCount());
        for (int p = 0; p < pages.length; p++) {
            ImageView page = (ImageView) pager.getAdapter().instantiateItem(new FrameLayout(santa), p);
            assertEquals(pages[p], shadowOf(page.getDrawable()).getCreatedFromResId());
        }
        StringBuilder order = new StringBuilder().append(pager.getCurrentItem());
        // Seven 3 s steps from page 0 go 1, 2, 3, then back 2, 1, 0, then forward to 1, giving
        // 01232101.
        for (int step = 0; step < 7; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
            order.append(pager.getCurrentItem());
        }
        assertEquals("01232101", order.toString());

        controller.pause();
        // 9 s would be three more steps, so the pager staying on 1 shows that pausing dropped the
        // pending step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shareStartsAChooserForResultWhoseResultCountsTowardTheAdCounter() {
        tap("Share");
        ShadowActivity.IntentForResult started = shadowOf(santa).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        assertEquals("Share via", started.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("Try This Santa", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("Santa"));
        assertTrue(text.contains("/store/apps/details?id=com.jalsanex.talking.santa"));

        // Six calls take the counter from 0 to 6 without an ad; the share result then makes the
        // seventh count and shows one.
        for (int call = 0; call < 6; call++)
            AdContainer.shouldShowAd(santa);
        assertTrue(adsShown().isEmpty());
        shadowOf(santa).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(1, adsShown().size());
    }

    @Test
    public void rateOpensTheStoreLinkAndDoesNothingWithoutAStore() {
        tap("Rate");
        Intent rate = shadowOf(santa).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(MARKET, rate.getDataString());

        // No app handles market links: the failure is swallowed.
        shadowOf(santa.getApplication()).checkActivities(true);
        tap("Rate");
        assertNull(shadowOf(santa).getNextStartedActivity());
    }

    @Test
    public void moreAppsRotatesStartAppAdColonyAndAppBrain() {
        // Four taps go once round the three networks, so the fourth ad is StartApp again.
        AdContainer.init(home);
        tap("More");
        tap("More");
        tap("More");
        tap("More");
        assertEquals(List.of("StartApp", "AdColony", "AppBrain", "StartApp"), adsShown());
    }

    @Test
    public void theCounterShowsAnAdOnItsSeventhCallAndCountsAgainAfterIt() {
        // In round 1, six calls show nothing and the seventh shows ad 1; round 2 starts again from
        // 0, so the totals go 0, 1, then 1, 2.
        for (int round = 1; round <= 2; round++) {
            for (int call = 0; call < 6; call++)
                AdContainer.shouldShowAd(santa);
            assertEquals(round - 1, adsShown().size());
            AdContainer.shouldShowAd(santa);
            assertEquals(round, adsShown().size());
        }
    }

    @Test
    public void aResultComingBackToTheHomeScreenShowsAnAdAtOnce() {
        // From a zeroed counter, a single result at home is enough for an ad, even with request
        // code 1 and a cancelled result.
        shadowOf(home).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(1, adsShown().size());
    }
}
