/*
 * Exercises musicchoice_dialog under Robolectric. Each test may first bind a StandInPlayer, which
 * serves four temporary folders of empty audio files, and then shows the dialog with a callback
 * that records the tapped position and row object. The dialog fills its lists on a worker, so
 * tests poll the shown page until the expected number of titles appears. The tests check the local
 * listing, tab switching with its title colours and indicators, and the object a row tap hands
 * back. They also check that every page stays empty when no player is bound.
 */
package com.pririlor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.pririlor.musicplayer.StandInPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MusicChoiceDialogTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity screen;
    private musicchoice_dialog dialog;
    /**
     * Stays -1 until the dialog's callback runs, so a test can tell that no row tap reached it.
     */
    private int tapped = -1;
    private JSONObject chosen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Creates empty files. StandInPlayer keeps only names with an audio extension and gives each
     * one's title as the name before the last dot.
     */
    private static File folder(File parent, String name, String... files) throws Exception {
        File dir = new File(parent, name);
        dir.mkdirs();
        for (String file : files) {
            new File(dir, file).createNewFile();
        }
        return dir;
    }

    /** The player's service, connected the way the app's first getmusicplayer() call binds it. */
    private void connectPlayer() throws Exception {
        File root = folder.getRoot();
        // Local holds two files, which StandInPlayer sorts into the titles "Morning" and "Rain".
        // TF holds one, while the USB disk and online folders stay empty.
        StandInPlayer player = new StandInPlayer(folder(root, "local", "Morning.mp3", "Rain.ogg"),
                folder(root, "tf", "News.mp3"), folder(root, "udisk"), folder(root, "online"));
        // Registers the player under this component, so a bindService call for it receives this
        // binder. Idling the main looper then delivers the connection.
        shadowOf(Application.application).setComponentNameAndServiceForBindService(
                new ComponentName(Application.PLAYER_PACKAGE, StandInPlayer.class.getName()), player);
        Application.getmusicplayer();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the dialog as an alarm screen does. */
    private void show() {
        dialog = new musicchoice_dialog(screen, android.R.style.Theme_DeviceDefault_Light_Dialog, (view, position, item) -> {
            tapped = position;
            chosen = item;
        });
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the dialog's worker and the main looper run until the shown page lists count titles. */
    private ListView shownTitles(int count) throws InterruptedException {
        // Waits at most 50 rounds of 50 ms, about 2.5 s, and idles the main looper each round so
        // that posted list updates land. It returns the list even on timeout, so the caller's
        // assertion reports the count it found.
        for (int i = 0; i < 50 && shownList().getCount() != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shownList();
    }

    private ViewPager pager() {
        return dialog.findViewById(R.id.viewpager);
    }

    /** The list of the page that the pager shows. */
    private ListView shownList() {
        // Child 0 is the shown page because this ViewPager keeps only the current page as a child.
        return pager().getChildAt(0).findViewById(R.id.listview);
    }

    private String title(ListView list, int position) {
        // The adapter's items are the title strings, not the JSON rows.
        return (String) list.getAdapter().getItem(position);
    }

    @Test
    public void theLocalPageListsThePlayersLocalTitles() throws Exception {
        connectPlayer();
        show();
        ListView local = shownTitles(2);
        assertEquals(2, local.getCount());
        assertEquals("Morning", title(local, 0));
        assertEquals("Rain", title(local, 1));
    }

    @Test
    public void aTabTitleShowsItsPageAndMarksItsTitleAndIndicator() throws Exception {
        connectPlayer();
        show();
        dialog.findViewById(R.id.tv_tf_music).performClick();

        // The local page was destroyed when the TF page came in, so only one page remains
        // attached.
        assertEquals(1, pager().getChildCount());
        assertEquals(1, shownTitles(1).getCount());
        assertEquals("News", title(shownList(), 0));
        int[] titles = {R.id.tv_local_music, R.id.tv_tf_music, R.id.tv_udisk_music, R.id.tv_online_music};
        int[] indicators = {R.id.local_state_img, R.id.tf_img, R.id.udisk_img, R.id.online_img};
        for (int i = 0; i < 4; i++) {
            // Tab index 1 (TF) is the selected one. It alone gets picker_center and a visible
            // indicator, while the other three get black_overlay and INVISIBLE.
            int color = screen.getColor(i == 1 ? R.color.picker_center : R.color.black_overlay);
            assertEquals(color, ((TextView) dialog.findViewById(titles[i])).getCurrentTextColor());
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, dialog.findViewById(indicators[i]).getVisibility());
        }
    }

    @Test
    public void aRowTapHandsTheCallerThatRowsObject() throws Exception {
        connectPlayer();
        show();
        dialog.findViewById(R.id.tv_tf_music).performClick();
        ListView tf = shownTitles(1);
        // Clicks row 0 with a view built by the adapter itself, using id 0, which fires the
        // dialog's item listener as a real tap would.
        tf.performItemClick(tf.getAdapter().getView(0, null, tf), 0, 0);

        assertEquals(0, tapped);
        assertEquals("News", chosen.getString("title"));
        // The path is the absolute path that StandInPlayer built from the TF folder.
        assertEquals(new File(folder.getRoot(), "tf/News.mp3").getAbsolutePath(), chosen.getString("path"));
    }

    @Test
    public void withNoPlayerConnectedTheFourPagesAreEmpty() throws Exception {
        // No player is connected, so each tab is clicked and its page checked right away without
        // polling.
        show();
        int[] titles = {R.id.tv_local_music, R.id.tv_tf_music, R.id.tv_udisk_music, R.id.tv_online_music};
        for (int i = 0; i < 4; i++) {
            dialog.findViewById(titles[i]).performClick();
            assertEquals(0, shownList().getCount());
        }
    }
}
