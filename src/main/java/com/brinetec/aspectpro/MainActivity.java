/*
 * Runs the main screen. onCreate wires the viewer, drawer, buttons and the billing and main view
 * models, and settings are read again whenever preferences or the purchase status change. Opening
 * a file runs openFile, which calls WavProber.probe (and probeMedia for formats the probe
 * rejects), then readTags, then viewer.setSource; startDecoding then waits for layout and moves
 * the state to DECODING, and the decoder's onValue report moves it to FINISHED or shows an error.
 * Every path that changes the shown span or stream first releases the player and deletes the
 * shadow copy.
 */
package com.brinetec.aspectpro;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.audio.ActivityButtonClick;
import app.audio.ActivityListener;
import app.audio.ActivityResultTask;
import app.audio.AudioFftDecoder;
import app.audio.AudioFile;
import app.audio.AudioPlayer;
import app.audio.NaturalOrderComparator;
import app.audio.OptionItem;
import app.audio.PlaybackCompletionListener;
import app.audio.PlayerControl;
import app.audio.PositionListener;
import app.audio.RetryResultTask;
import app.audio.SettingsDialogFragment;
import app.audio.SpectrumColors;
import app.audio.SubscriptionFragment;
import app.audio.ValueCallback;
import app.audio.WavProber;
import app.invitation.binding.MainBinding;
import app.subscription.billing.BillingManager;
import com.brinetec.aspectpro.billing.BillingVM;
import com.brinetec.aspectpro.scan.ScanActivity;
import com.brinetec.ffmpeg.FFmpeg;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Main screen: opens the file it is given, decodes it into the spectrogram and plays it.
 */
public class MainActivity extends AppCompatActivity implements ValueCallback {

    /** Viewer.handleStateChange matches these by position: 3 starts decoding, 4 and 6 stop it. */
    public enum PlayerState {
        /**
         * An INITIALIZED change is accepted only straight after INITIALIZING; see StateHandler.
         */
        INITIALIZING, INITIALIZED, READY, DECODING, STOPPED, FINISHED, ERROR
    }

    /**
     * StateHandler answers this by decoding again.
     */
    public interface StateListener {
        void onFileChanged(AudioFile file);
    }

    /**
     * probeMedia opens and deletes a codec on this instance only to test whether FFmpeg can read a
     * stream.
     */
    public static FFmpeg ffmpeg = new FFmpeg();
    /**
     * Static, so it can keep an earlier activity's value; onCreate resets it to INITIALIZING.
     */
    public static PlayerState state = PlayerState.INITIALIZING;
    /**
     * Set from mainVm.purchaseStatus, where null counts as not premium.
     */
    public static boolean isPremium;
    public static boolean isGooglePlayBuild;
    /**
     * This flag and the three below are loaded by readSettings.
     */
    public static boolean makeShadowCopy;
    public static boolean musicalPlayer;
    public static boolean flippingEnabled;
    public static boolean autorunFlipping;
    public static boolean showAlbumInfo;
    public static boolean showDuration = true;
    public static boolean fitToDrawer;
    public static boolean bottomToolbar;
    public static boolean toolbarMoved;
    public static boolean popupMode;
    /**
     * Number of files to step in openNextFile; 0 means one forward, zoomOut sets -1, and every use
     * clears it.
     */
    public static int seekOffset;
    public static SpectrumColors.Palette paletteType = SpectrumColors.Palette.PALETTE_SPECTRUM;
    public static final FileNames fileNames = new FileNames();

    public Viewer viewer;
    public Drawer drawer;
    public Button nameButton, manButton, stopButton, playPauseButton;
    public Button skipForwardButton, skipBackwardButton;
    public View menuContainer;
    public BillingVM billingVm;
    public MainVM mainVm;
    /**
     * True while the band selector that zoomIn starts is active.
     */
    public boolean selectionMode;
    public boolean markerShown;

    public PlayerControl player;
    public AudioFile session;        // the track being played
    public Drawer.Playhead selector; // playback cursor
    /**
     * playing becomes true only when PlaybackListener reports 0; paused marks a pause of playback
     * that has started.
     */
    public boolean playing, paused;
    public int playIcon = R.drawable.ic_play;
    public int pauseIcon = R.drawable.ic_pause;

    /**
     * One instance serves both the viewer's state listener and this activity's own state changes.
     */
    public final StateHandler stateHandler = new StateHandler();
    /**
     * Kept in a field so onDestroy can unregister the same instance; SharedPreferences holds its
     * listeners weakly, so a listener that was not kept could be collected.
     */
    public SharedPreferences.OnSharedPreferenceChangeListener settingsListener = (prefs, key) -> readSettings();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the purchase status arrives, so flipping stays off until isPremium turns
        // true.
        readSettings();
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(settingsListener);
        state = PlayerState.INITIALIZING;
        MainBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_main);
        mainVm = new ViewModelProvider(this).get(MainVM.class);
        binding.setVm(mainVm);
        getLifecycle().addObserver(mainVm);
        mainVm.purchaseStatus.observe(this, premium -> {
            isPremium = premium != null && premium;
            readSettings(); // flipping follows the purchase
        });

        viewer = findViewById(R.id.mainViewer);
        drawer = findViewById(R.id.mainDrawer);
        // The viewer and drawer hold each other, so both links are set before any file is opened.
        viewer.setDrawer(drawer);
        drawer.setViewer(viewer);
        viewer.setStateListener(stateHandler);
        nameButton = binding.btnName;
        manButton = findViewById(R.id.btn_man);
        stopButton = findViewById(R.id.btn_stop);
        playPauseButton = findViewById(R.id.btn_play_pause);
        skipForwardButton = findViewById(R.id.btn_skip_forward);
        skipBackwardButton = findViewById(R.id.btn_skip_backward);
        menuContainer = findViewById(R.id.menu_container);
        // The skip buttons zoom in and out of a selection, and step through the folder otherwise.
        drawer.zoomInButton = skipForwardButton;
        drawer.zoomOutButton = skipBackwardButton;
        // Stop shows only while playback runs; PlaybackListener makes it visible.
        stopButton.setVisibility(View.INVISIBLE);

        nameButton.setOnClickListener(v -> showSubscription());
        manButton.setOnClickListener(v -> showPage(new HelpView(this, null), R.string.help_name));
        findViewById(R.id.btn_menu).setOnClickListener(this::showMenu);
        findViewById(R.id.btn_folder).setOnClickListener(v -> startActivity(new Intent(this, ScanActivity.class)));
        findViewById(R.id.btn_settings).setOnClickListener(
                v -> new SettingsDialogFragment().show(getSupportFragmentManager(), "settings"));
        playPauseButton.setOnClickListener(v -> playPause());
        stopButton.setOnClickListener(v -> releasePlayer());
        skipForwardButton.setOnClickListener(v -> zoomIn());
        skipBackwardButton.setOnClickListener(v -> zoomOut());

        billingVm = new ViewModelProvider(this).get(BillingVM.class);
        billingVm.statusView = findViewById(R.id.welcome);
        billingVm.billingManager = new BillingManager(getApplication(), billingVm);
        getLifecycle().addObserver(billingVm);
        // The receiver lives on the view model but is registered with this activity, so onDestroy
        // must unregister it.
        registerReceiver(billingVm.reconnectReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        // Cancels without interrupting or joining the producer thread, unlike stopDecoder.
        if (viewer.decoder != null) viewer.decoder.cancel();
        unregisterReceiver(billingVm.reconnectReceiver);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(settingsListener);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that a later getIntent, as in StateHandler on INITIALIZED, sees the new data.
        setIntent(intent);
        // The result task runs on a later pass of the main loop, after onNewIntent has returned.
        new Handler(Looper.getMainLooper()).post(new ActivityResultTask(this, intent));
    }

    /** Request 2 carries the file to open. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK && data != null && data.getData() != null)
            openFile(data.getData());
    }

    public void readSettings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        makeShadowCopy = prefs.getBoolean(getString(R.string.ShadowCopyKey), false);
        musicalPlayer = prefs.getBoolean(getString(R.string.MusicalPlayerKey), false);
        // Flipping is for premium users only, whatever is stored.
        flippingEnabled = isPremium && prefs.getBoolean(getString(R.string.FlippingKey), false);
        autorunFlipping = prefs.getBoolean(getString(R.string.AutorunFlippingKey), false);
    }

    /** Probes the file and shows it; decoding starts once the drawer has its size. */
    public void openFile(Uri uri) {
        if (uri.getScheme() == null) uri = Uri.fromFile(new File(uri.getPath()));
        // Everything tied to the previous file goes first: decoder, player, shadow copy,
        // selection.
        stopDecoder();
        releasePlayer();
        deleteShadowCopy();
        drawer.resetSelection(null);
        drawer.clearSelection();
        selectionMode = false;
        // A new AudioFile each time, so nothing from the previous file carries over.
        AudioFile file = new AudioFile();
        file.path = pathOf(uri);
        OptionItem result = WavProber.probe(this, uri, file);
        // The extractor gets a try only when WavProber rejected the format itself; if probeMedia
        // succeeds, the OK result replaces the error.
        if (file.loadResult == AudioFile.LoadResult.FormatUnsupported && result.code == R.string.format_not_supported
                && probeMedia(uri, file))
            result = WavProber.errorResult(file, AudioFile.LoadResult.OK);
        readTags(uri, file);
        file.subtitle = new File(file.path).getName();
        // For any failed load, the text of result.code is what the viewer shows.
        if (file.loadResult != AudioFile.LoadResult.OK) {
            file.extra = getString(result.code);
            file.errorIcon = 9888; // warning sign
        }
        viewer.setSource(uri, file, false);
        // ready gates playPause, and ERROR makes reopenFile open the file again rather than decode
        // it.
        viewer.ready = file.loadResult == AudioFile.LoadResult.OK;
        stateHandler.onStateChanged(viewer.ready ? PlayerState.READY : PlayerState.ERROR);
        if (viewer.ready) startDecoding();
    }

    /** Shows the same view again: a file that failed is opened again, a shown one decoded again, copy kept. */
    public void reopenFile() {
        if (viewer.uri != null && state == PlayerState.ERROR) openFile(viewer.uri);
        else if (viewer.uri != null) startDecoding();
    }

    /** Decodes the shown view again, once the drawer has been laid out. */
    public void startDecoding() {
        // Before layout the drawer has 0 width; decoding then waits for the first layout that
        // gives a nonzero size.
        if (drawer.getWidth() == 0 || drawer.getHeight() == 0) {
            drawer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    // A layout that still gives 0 width or height keeps the listener for the next
                    // one.
                    if (r - l == 0 || b - t == 0) return;
                    // Removed first, so a single layout starts decoding only once.
                    drawer.removeOnLayoutChangeListener(this);
                    // Posted rather than called, so startDecoding runs after the layout pass and
                    // sees the new size.
                    drawer.post(MainActivity.this::startDecoding);
                }
            });
            return;
        }
        stopDecoder();
        drawer.enabled = true;
        drawer.reset();
        // Viewer.handleStateChange starts the decoder on this state.
        stateHandler.onStateChanged(PlayerState.DECODING);
    }

    public void stopDecoder() {
        AudioFftDecoder decoder = viewer.decoder;
        Thread producer = viewer.getProducerThread();
        if (decoder == null) return;
        decoder.cancel();
        try {
            // A decode loop waiting on its full queue is woken, so that it ends.
            if (producer != null) producer.interrupt();
            // Waits at most 2 s; a thread still running then is left behind while viewer.decoder
            // is cleared.
            if (producer != null) producer.join(2000);
        } catch (InterruptedException ignored) {
        }
        viewer.decoder = null;
    }

    /** Reads what the system's extractor knows of a file that is not a WAV file. */
    public boolean probeMedia(Uri uri, AudioFile file) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(this, uri, null);
            // Cleared so that probing again, as for a newly picked stream, does not append to the
            // old list.
            file.audioTrackIndexes.clear();
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio/")) file.audioTrackIndexes.add(i);
                else if (mime.startsWith("video/")) file.isVideo = true;
            }
            // With no audio track it returns false, so openFile keeps the unsupported result.
            if (file.audioTrackIndexes.isEmpty()) return false;
            file.audioTrackCount = file.audioTrackIndexes.size();
            // Entry decoderIndex - 1: for the list [1, 2], decoderIndex 2 reads extractor track 2.
            MediaFormat format = extractor.getTrackFormat(file.audioTrackIndexes.get(file.decoderIndex - 1));
            file.codecName = format.getString(MediaFormat.KEY_MIME);
            file.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            file.channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            // Duration is in microseconds, so 180000000 gives 180.0 s; a missing sample rate,
            // channel count or duration throws, and probeMedia then returns false.
            file.durationSeconds = format.getLong(MediaFormat.KEY_DURATION) / 1e6;
            // Bit rate is optional and stays 0 when absent.
            if (format.containsKey(MediaFormat.KEY_BIT_RATE)) file.bitRate = format.getInteger(MediaFormat.KEY_BIT_RATE);
            // The system decoder gives 16-bit integer PCM.
            file.outputBitWidth = 16;
            file.formatTag = 1;
            // FFmpeg decodes what it can open; the rest goes to the system decoder.
            file.useSystemDecoder = ffmpeg.createCodec(file.path, file.decoderIndex - 1) != 0;
            // The codec exists only for the test above and is deleted at once.
            ffmpeg.deleteCodec();
            file.isGoogleCodec = file.useSystemDecoder;
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            // Released on every path, including the early returns.
            extractor.release();
        }
    }

    public void readTags(Uri uri, AudioFile file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Each tag comes back null when the file has no such key.
            retriever.setDataSource(this, uri);
            file.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            file.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            file.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            file.genre = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            file.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            file.cdTrackNumber = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER);
            byte[] art = retriever.getEmbeddedPicture();
            // Art that BitmapFactory cannot decode leaves albumArt null.
            if (art != null) file.albumArt = BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Exception ignored) {
            // a file without tags shows none
        } finally {
            // release is guarded too, so no failure leaves readTags.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public String pathOf(Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Asks the content provider for the DATA column; a failed query, a null cursor or a
            // null value falls through to uri.getPath().
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
            } catch (Exception ignored) {
            }
        }
        return uri.getPath();
    }

    /** Decoder report: a time when it finished, an exception when it failed. */
    @Override
    public void onValue(Object v) {
        // The decoder is captured on the reporting thread; if another decode has started by the
        // time the UI thread runs, this report is dropped.
        AudioFftDecoder source = viewer.decoder;
        runOnUiThread(() -> {
            if (source != viewer.decoder) return;
            drawer.busy = false;
            if (v instanceof Exception) {
                showError(((Exception) v).getMessage());
            } else {
                stateHandler.onStateChanged(PlayerState.FINISHED);
            }
        });
    }

    public void showError(String message) {
        AudioFile file = viewer.audioFile;
        file.extra = message;
        file.errorIcon = 9888; // warning sign
        // Rebinds the frame so it shows the message and icon in place of the spectrum.
        viewer.frame.bindItem(file, file.channel, file.channelCount, !file.useSystemDecoder,
                file.decoderIndex, file.audioTrackCount);
        drawer.setVisibility(View.GONE);
        stateHandler.onStateChanged(PlayerState.ERROR);
        viewer.postInvalidate();
    }

    public File shadowCopyFile() {
        // Always the same file in the app's files directory, so at most one copy exists.
        return new File(getFilesDir(), "shadowCopy.wav");
    }

    public boolean hasShadowCopy() {
        return shadowCopyFile().exists();
    }

    public Uri shadowCopyUri() {
        return Uri.fromFile(shadowCopyFile());
    }

    public void deleteShadowCopy() {
        // delete returns false when there is no copy; the result is ignored.
        shadowCopyFile().delete();
    }

    /** Zoom in: decodes the time selection, or starts the frequency band selector. */
    public void zoomIn() {
        popupMode = false;
        AudioFile file = viewer.audioFile;
        // Acts only once decoding has FINISHED.
        if (file == null || state != PlayerState.FINISHED) return;
        // When zoomed, a chosen span is decoded; otherwise the first press starts the band
        // selector, and a press while scrolling does nothing.
        if (drawer.zoomed) {
            // A false result leaves the selection and view as they are.
            if (drawer.scrollSelection(file)) {
                selectionMode = false;
                viewer.frame.updateFrom(file); // the time axis shows the selected span
                releasePlayer();
                deleteShadowCopy();
                startDecoding();
            }
        } else if (!drawer.scrolling) {
            selectionMode = true;
            drawer.scrolling = true;
            drawer.overlay = drawer.getOverlay();
            drawer.selector.setAlpha(100);
            drawer.placeVertical(drawer.selector, 0, drawer.height);
            drawer.placeVertical(drawer.horizontalPointer, 0, 1);
        }
    }

    /** Zoom out: shows the whole file again, then steps on if a fling asked for it. */
    public void zoomOut() {
        AudioFile file = viewer.audioFile;
        // Any narrower view is undone first: a span, a zoom or an active selection; only from the
        // full view does a press step to another file.
        if (file != null && (file.endTime > 0 || drawer.zoomed || drawer.scrolling || viewer.frame.scrolling)) {
            selectionMode = false;
            releasePlayer();
            deleteShadowCopy();
            drawer.clearSelection();
            drawer.resetSelection(file);
            viewer.frame.bindItem(file, file.channel, file.channelCount, !file.useSystemDecoder,
                    file.decoderIndex, file.audioTrackCount);
            startDecoding();
            // After the full view is restored, a fling that set seekOffset also steps on.
            if (seekOffset != 0) openNextFile();
        } else {
            // From the full view, a plain press steps back one file.
            if (seekOffset == 0) seekOffset = -1;
            openNextFile();
        }
    }

    /** Opens the file seekOffset places away in the folder, in natural order. */
    @SuppressWarnings("unchecked")
    public void openNextFile() {
        // 0 is read as 1, so a press without a fling moves forward; seekOffset is cleared before
        // any return, so it never carries over.
        int offset = seekOffset == 0 ? 1 : seekOffset;
        seekOffset = 0;
        AudioFile file = viewer.audioFile;
        if (file == null || file.path == null) return;
        File current = new File(file.path);
        // listFiles gives null for a folder it cannot read, and then nothing opens.
        File[] files = current.getParentFile() == null ? null : current.getParentFile().listFiles(File::isFile);
        if (files == null) return;
        List<String> names = new ArrayList<>();
        for (File f : files) names.add(f.getName());
        Collections.sort(names, new NaturalOrderComparator());
        // If the current file is no longer listed, indexOf gives -1, and with offset 1 the first
        // file opens.
        int index = names.indexOf(current.getName()) + offset;
        // Past either end nothing opens; there is no wrap.
        if (index < 0 || index >= names.size()) return;
        Intent intent = new Intent().setData(Uri.fromFile(new File(current.getParent(), names.get(index))));
        // Opened through RetryResultTask on a later pass of the main loop.
        new Handler(Looper.getMainLooper()).post(new RetryResultTask(this, intent));
    }

    public void playPause() {
        AudioFile file = viewer.audioFile;
        if (file == null || !viewer.ready) return;
        // Running playback is paused: the playhead handler gets message 1 and the button shows
        // play.
        if (playing && !paused) {
            ((AudioPlayer) player).mediaPlayer.pause();
            selector.handler.sendEmptyMessage(1);
            paused = true;
            playPauseButton.setCompoundDrawablesWithIntrinsicBounds(playIcon, 0, 0, 0);
            return;
        }
        // The player is built on the first press; after a pause the existing one is resumed.
        if (player == null) {
            try {
                AudioPlayer audioPlayer = new AudioPlayer(this);
                // The shadow copy plays only when musicalPlayer is on and a copy exists; otherwise
                // the shown file plays.
                audioPlayer.source = musicalPlayer && hasShadowCopy() ? shadowCopyUri() : viewer.uri;
                MediaPlayer mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(this, audioPlayer.source);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(audioPlayer));
                audioPlayer.mediaPlayer = mediaPlayer;
                audioPlayer.listener = new PlaybackListener(this);
                player = audioPlayer;
                session = file;
                // A selection plays in a loop; the whole file plays to its end.
                selector = file.endTime > 0
                        ? drawer.new Playhead(file.endTime - file.startTime, file.startTime, file.durationSeconds, player)
                        : drawer.new Playhead(file.durationSeconds, 0, 0, player);
                updateSelection();
            } catch (Exception e) {
                releasePlayer();
                showError(e.getMessage());
                return;
            }
        }
        paused = false;
        player.play();
        // Message 0 starts the playhead moving.
        selector.handler.sendEmptyMessage(0);
    }

    /** Moves playback to the start of the shown span. */
    public void updateSelection() {
        // Seconds to milliseconds, truncated: startTime 12.5 seeks to 12500.
        if (player != null && session != null) player.seekTo((int) (session.startTime * 1000));
    }

    public void releasePlayer() {
        if (selector != null) {
            // finalize is called directly to stop the playhead before the reference is dropped.
            selector.finalize();
            selector = null;
        }
        if (player != null) {
            ((AudioPlayer) player).mediaPlayer.release();
            player = null;
        }
        // Play state and buttons return to stopped even when nothing was playing.
        session = null;
        playing = false;
        paused = false;
        // The buttons are null-checked for calls made before onCreate has found them.
        if (playPauseButton != null) playPauseButton.setCompoundDrawablesWithIntrinsicBounds(playIcon, 0, 0, 0);
        if (stopButton != null) stopButton.setVisibility(View.INVISIBLE);
    }

    public void showMenu(View anchor) {
        PopupMenu menu = new PopupMenu(this, anchor);
        menu.inflate(R.menu.main_menu);
        menu.setOnMenuItemClickListener(new ActivityListener(this));
        menu.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            // Help is posted as ActivityButtonClick to run on a later pass of the main loop.
            new Handler(Looper.getMainLooper()).post(new ActivityButtonClick(this));
            return true;
        }
        if (item.getItemId() == R.id.menu_about) {
            View about = getLayoutInflater().inflate(R.layout.about, null);
            showPage(about, R.string.about_name);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Shows a help or about page from the assets in a dialog. */
    public void showPage(View page, int name) {
        // The page is either a WebView itself or a layout holding one at about_view.
        android.webkit.WebView web = page instanceof android.webkit.WebView ? (android.webkit.WebView) page
                : page.findViewById(R.id.about_view);
        // The URL joins three string resources: prefix, page name, suffix.
        web.loadUrl(getString(R.string.file_help_pref) + getString(name) + getString(R.string.file_help_suf));
        new AlertDialog.Builder(this).setView(page).show();
    }

    public void showSubscription() {
        // Only one subscription fragment at a time: a tap while it is shown does nothing.
        if (getSupportFragmentManager().findFragmentByTag(SubscriptionFragment.TAG) != null) return;
        releasePlayer();
        // Added over the whole content view.
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new SubscriptionFragment(), SubscriptionFragment.TAG)
                .commit();
    }

    public void setMenuEnabled(boolean enabled) {
        ViewGroup group = (ViewGroup) menuContainer;
        // Only direct children of menuContainer are toggled.
        for (int i = 0; i < group.getChildCount(); i++) group.getChildAt(i).setEnabled(enabled);
    }

    /** Shows the billing client's answer in the status line. */
    public static void showBillingStatus(TextView view, int code) {
        if (view == null) return;
        // Codes 2 and 4 have their own texts; every other code shows the disconnected text.
        int text = code == 2 ? R.string.billing_unavailable
                : code == 4 ? R.string.billing_not_supported : R.string.billing_disconnected;
        // Posted, so the text is set on the view's thread whichever thread calls this.
        view.post(() -> {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        });
    }

    /** Moves the player state and lets the viewer start or stop its decoder. */
    public class StateHandler implements StateListener {
        public void onStateChanged(PlayerState next) {
            PlayerState previous = state;
            // INITIALIZED counts only as the first change after INITIALIZING; later ones are
            // ignored, so the intent's file opens once.
            if (next == PlayerState.INITIALIZED && previous != PlayerState.INITIALIZING) return;
            // state is set before the viewer is told, so handleStateChange and anything it calls
            // see the new value.
            state = next;
            viewer.handleStateChange(previous, next);
            if (next == PlayerState.INITIALIZED && getIntent().getData() != null)
                openFile(getIntent().getData());
        }

        /** The shown channel or stream changed: decode again. */
        @Override
        public void onFileChanged(AudioFile file) {
            // Posted so decoding starts after the caller, such as ViewerMenuListener, has rebound
            // the frame.
            viewer.post(MainActivity.this::startDecoding);
        }
    }

    public static class PlaybackListener extends PositionListener {
        public final MainActivity activity;

        public PlaybackListener(MainActivity activity) {
            this.activity = activity;
        }

        /** 0: playback started; 3: it completed. */
        @Override
        public void onProgress(int value) {
            if (value == 0) {
                // playing is set only here, so playPause can pause only after the player has
                // reported its start.
                activity.playing = true;
                activity.playPauseButton.setCompoundDrawablesWithIntrinsicBounds(activity.pauseIcon, 0, 0, 0);
                activity.stopButton.setVisibility(View.VISIBLE);
            } else if (value == 3) {
                // Completion only hides the stop button.
                activity.stopButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    /** File name helpers for the frame's format line. */
    public static class FileNames {
        public String getExtension(String path) {
            // A dot before the last slash belongs to a folder: a/b.c/d gives "", song.mp3 gives
            // mp3, and a null path gives "".
            int dot = path == null ? -1 : path.lastIndexOf('.');
            return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
        }
    }
}
