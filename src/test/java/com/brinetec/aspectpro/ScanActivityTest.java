/*
 * Tests ScanActivity, the media browser. Files are either written under a temporary folder or
 * inserted as rows into FakeMediaStore's files table. The activity scans and shows one card per
 * extension in a grid fragment, then on a tap a list fragment of folder headers and files. start
 * builds and idles the activity so the scan and its follow-up run, and row lays a RecyclerView out
 * and joins a row's texts for most assertions. The last tests cover the hand-over to MainActivity
 * by Intent and the size formatting.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import app.scan.list.MediaGridFragment;
import app.scan.list.MediaListFragment;

import com.brinetec.aspectpro.scan.ScanActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A one-second 8 kHz mono tone (16044 bytes). */
    File wav(String path) throws Exception {
        File file = new File(temp.getRoot(), path);
        file.getParentFile().mkdirs();
        byte[] pcm = new byte[16000];
        // With 16-bit little-endian mono, each sample's high byte sits at an odd index, so only
        // those bytes carry the sine and the low bytes stay 0; 16000 bytes make 8000 samples.
        for (int i = 0; i < 8000; i++) pcm[2 * i + 1] = (byte) (40 * Math.sin(i * 0.3));
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        // The 44-byte WAVE header brings the file to 16044 bytes, and 8000 frames at 8 kHz make
        // one second.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), format, 8000), AudioFileFormat.Type.WAVE, file);
        return file;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ScanActivity start(Intent intent) {
        ScanActivity activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        idle(); // the posted rescan click, then FileListUpdater once the scan thread ended
        return activity;
    }

    static View shown(ScanActivity activity) {
        // requireView throws if the shown fragment has no view yet.
        return activity.getSupportFragmentManager().findFragmentById(R.id.media_browser_container).requireView();
    }

    /** The texts of the row's TextViews (and nothing else), joined with '|'. */
    static String row(RecyclerView list, int position) {
        // Measuring and laying out at 800 by 2000 px binds the visible view holders;
        // findViewHolderForAdapterPosition returns null for a position that is not bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        java.util.List<CharSequence> texts = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.media_type, R.id.folders, R.id.files, R.id.card_list_folder_name,
                R.id.card_list_folder_count, R.id.card_list_file_name, R.id.card_list_file_size, R.id.card_list_file_duration})
            if (item.findViewById(id) != null) texts.add(((TextView) item.findViewById(id)).getText());
        return String.join("|", texts);
    }

    static void tap(RecyclerView list, int position) {
        // Called only for its layout side effect, so the holder exists before the click.
        row(list, position);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void scanShowsOneCardPerExtension() throws Exception {
        wav("Music/a/one.wav");
        wav("Music/a/two.wav");
        wav("Music/b/three.wav");
        new java.io.FileOutputStream(new File(temp.getRoot(), "Music/b/song.mp3")).write(new byte[120]);
        FakeMediaStore.register(temp.getRoot());
        View grid = shown(start(null));
        assertEquals(View.GONE, grid.findViewById(R.id.progress_layout).getVisibility());
        // 3 × 16044 + 120 = 48252 bytes, shown in decimal kilobytes with two decimals as 48.25 kB.
        assertEquals("4 files, 48.25 kB", ((Toolbar) grid.findViewById(R.id.grid_app_bar)).getSubtitle().toString());
        RecyclerView cards = grid.findViewById(R.id.grid_recycler_view);
        assertEquals(2, cards.getAdapter().getItemCount());
        // The cards come mp3 first, then wav; the three wav files lie in the two folders a and b.
        assertEquals("mp3|Folders: 1|Files: 1", row(cards, 0));
        assertEquals("wav|Folders: 2|Files: 3", row(cards, 1));
    }

    @Test
    public void aRowWithoutPathStillEndsTheScanAndFreesTheTable() throws Exception {
        wav("a/one.wav");
        FakeMediaStore.register(temp.getRoot());
        ContentValues noPath = new ContentValues();
        noPath.put("media_type", 2);
        // This files row has no _data value, and the scan must still finish and skip it, leaving
        // one card for the wav.
        FakeMediaStore.database.insert("files", "_data", noPath);
        View grid = shown(start(null)); // the files table is read once the scan ended
        assertEquals(View.GONE, grid.findViewById(R.id.progress_layout).getVisibility());
        assertEquals(1, ((RecyclerView) grid.findViewById(R.id.grid_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void modeMenuRescansAndIsKept() throws Exception {
        wav("a/one.wav");
        FakeMediaStore.register(temp.getRoot());
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        idle();
        Toolbar toolbar = shown(controller.get()).findViewById(R.id.grid_app_bar);
        // Picking the video-only item switches the mode and rescans, and the idle then completes
        // the rescan.
        toolbar.getMenu().performIdentifierAction(R.id.media_video_only, 0);
        idle();
        assertEquals(2, controller.get().mediaType);
        assertEquals("Video", toolbar.getTitle().toString());
        // No video rows: the one placeholder card.
        RecyclerView cards = shown(controller.get()).findViewById(R.id.grid_recycler_view);
        assertEquals(1, cards.getAdapter().getItemCount());
        assertEquals("|Folders: none|Files: none", row(cards, 0));
        // The first activity is fully torn down, so the mode the next one shows comes from what
        // was kept, not from the old instance.
        controller.pause().stop().destroy();
        ScanActivity again = start(null);
        assertEquals(2, again.mediaType);
        assertEquals("Video", ((Toolbar) shown(again).findViewById(R.id.grid_app_bar)).getTitle().toString());
    }

    @Test
    public void cardOpensFileListWithFolderHeadersAndCounts() throws Exception {
        FakeMediaStore.register(temp.getRoot());
        // Paths under the internal storage prefix, under a volume id and in a short /sdcard folder
        // check how each folder header is labelled.
        String[] paths = {"/storage/emulated/0/Music/a/one.wav", "/storage/1234-ABCD/b/three.wav",
                "/storage/emulated/0/Music/a/two.wav", "/storage/emulated/0/Music/x.mp3", "/sdcard/c/four.wav"};
        for (String path : paths) {
            ContentValues values = new ContentValues();
            values.put("_data", path);
            values.put("media_type", 2);
            // A folder shorter than the storage prefixes, holding a file of 3 GB.
            values.put("_size", path.startsWith("/sdcard") ? 3000000000L : 1500);
            // 61500 ms is 61.5 s, shown as 01:02.
            values.put("duration", 61500);
            FakeMediaStore.database.insert("files", null, values);
        }
        ScanActivity activity = start(null);
        // Card 1 is the WAV card; card 0 holds the single mp3.
        tap((RecyclerView) shown(activity).findViewById(R.id.grid_recycler_view), 1);
        View page = shown(activity);
        // Three 1500-byte files plus 3000000000 bytes make 3000004500 bytes, shown as 3 GB.
        assertEquals("WAV 4 files, 3 GB", ((Toolbar) page.findViewById(R.id.grid_app_bar)).getSubtitle().toString());
        RecyclerView list = page.findViewById(R.id.list_recycle_view);
        // Three folder headers and four files.
        assertEquals(7, list.getAdapter().getItemCount());
        assertEquals("Internal memory/Music/a/|2", row(list, 0));
        assertEquals("one.wav|1.5 kB|01:02", row(list, 1));
        assertEquals("two.wav|1.5 kB|01:02", row(list, 2));
        assertEquals("SD card/b/|1", row(list, 3));
        assertEquals("three.wav|1.5 kB|01:02", row(list, 4));
        assertEquals("/sdcard/c/|1", row(list, 5));
        assertEquals("four.wav|3 GB|01:02", row(list, 6));
        assertIcon(activity, R.drawable.ic_outline_phone_android_24, list, 0);
        assertIcon(activity, R.drawable.ic_outline_sd_storage_24, list, 3);
        // Built again as the system restores it, from its arguments, the list shows the same files.
        MediaListFragment restored = (MediaListFragment) activity.getSupportFragmentManager().getFragmentFactory()
                .instantiate(getClass().getClassLoader(), MediaListFragment.class.getName());
        restored.setArguments(activity.getSupportFragmentManager().findFragmentById(R.id.media_browser_container).getArguments());
        activity.showFragment(restored, true);
        idle();
        assertEquals(7, ((RecyclerView) shown(activity).findViewById(R.id.list_recycle_view)).getAdapter().getItemCount());
        activity.onBackPressed();
        idle();
        // The toolbar arrow returns to the cards, back then leaves.
        Toolbar toolbar = page.findViewById(R.id.grid_app_bar);
        // The toolbar's navigation arrow is an ImageButton child, and clicking every such child
        // reaches it.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.media_browser_container) instanceof MediaGridFragment);
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    static void assertIcon(ScanActivity activity, int res, RecyclerView list, int position) {
        ImageView icon = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.card_list_icon);
        // Each getDrawable call yields a new Drawable, so the shared ConstantState is compared
        // instead.
        assertEquals(activity.getDrawable(res).getConstantState(), icon.getDrawable().getConstantState());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void folderButtonAndFileTapHandOverToMainScreen() throws Exception {
        File file = wav("a/one.wav");
        FakeMediaStore.register(temp.getRoot());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_folder).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        ScanActivity activity = start(scan);
        tap((RecyclerView) shown(activity).findViewById(R.id.grid_recycler_view), 0);
        RecyclerView list = shown(activity).findViewById(R.id.list_recycle_view);
        // Row 0 is the folder header, so row 1 is one.wav.
        tap(list, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(file.getPath(), open.getDataString());
        // The Intent carries the bare path rather than a file Uri, so it has no scheme.
        assertNull(open.getData().getScheme());
        assertEquals("wav", open.getStringExtra("FileExtension"));
        assertTrue(open.getType(), open.getType().startsWith("audio/"));
        // Media info must be registered for the file before MainActivity is built from the Intent.
        Launch.registerMedia(main, file, android.net.Uri.fromFile(file));
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // settle returns once decoding is over, and FINISHED is the state expected after it.
        Launch.settle(opened);
        assertEquals(MainActivity.PlayerState.FINISHED, MainActivity.state);
        assertEquals(file.getPath(), opened.viewer.audioFile.path);
    }

    @Test
    public void formatFileSizeUnits() {
        Context activity = RuntimeEnvironment.getApplication();
        // Negative sizes show as 0 B.
        assertEquals("0 B", ScanActivity.formatFileSize(activity, "-5"));
        assertEquals("999 B", ScanActivity.formatFileSize(activity, "999"));
        // Units step by 1000, not 1024.
        assertEquals("1 kB", ScanActivity.formatFileSize(activity, "1000"));
        assertEquals("1.5 MB", ScanActivity.formatFileSize(activity, "1500000"));
        assertEquals("2.5 GB", ScanActivity.formatFileSize(activity, "2500000000"));
        // Long.MAX_VALUE, about 9.22 × 10^18 bytes, still formats, in exabytes.
        assertEquals("9.22 EB", ScanActivity.formatFileSize(activity, "" + Long.MAX_VALUE));
    }
}
