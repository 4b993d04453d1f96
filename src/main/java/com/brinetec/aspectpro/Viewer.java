/*
 * Custom Android view that draws the frame around a spectrum display (a dB palette bar, time and
 * frequency axes, track tags or the file name, an error banner, and channel and stream selectors)
 * and starts or stops decoding of the current track. The host MainActivity passes a track in
 * through setSource, which uses setShadowAudioParm to pick either the track itself or a probed WAV
 * shadow copy as the decode source. Player state changes reach handleStateChange, which builds an
 * AudioFftDecoder and runs it on a thread named Producer, or cancels it. All drawing reads layout,
 * paints and labels from the OverlayRenderer built in the constructor, while the Drawer child,
 * placed inside the frame rectangle, shows the spectrum. At startup, the first onSizeChanged lays
 * out the renderer and reports INITIALIZING, and a later onDraw in that state places the child and
 * reports INITIALIZED.
 */
package com.brinetec.aspectpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import app.audio.AudioFftDecoder;
import app.audio.AudioFile;
import app.audio.AxisRenderer;
import app.audio.ElapsedTimer;
import app.audio.IntegerLabelFormatter;
import app.audio.OverlayRenderer;
import app.audio.PopupViewRemover;
import app.audio.PopupItemClickListener;
import app.audio.SpectrumColors;
import app.audio.ThemeAttributes;
import app.audio.TimeLabelFormatter;
import app.audio.ValueCallback;
import app.audio.ViewRemover;
import app.audio.ViewerGestureListener;
import app.audio.ViewerHolder;
import app.audio.ViewerMenuListener;
import app.audio.ViewerTouchListener;
import app.audio.WavProber;
import app.audio.ZoomListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

// View of the spectrum screen: holds the current track and its shadow copy,
// draws the frame around the spectrum and handles touch and scaling.
public class Viewer extends View {
    public Context context;
    public AudioFftDecoder decoder; // decoder of the current track, null while none is running
    public AudioFile audioFile;  // track opened by the user
    public AudioFile shadowFile; // track that is decoded; same as audioFile when there is no shadow copy
    /**
     * Uri of audioFile; setShadowAudioParm falls back to it for shadowUri when there is no usable
     * shadow copy.
     */
    public Uri uri;
    /**
     * Uri handed to the decoder: the shadow copy's Uri after a successful probe, otherwise the
     * same as uri.
     */
    public Uri shadowUri;
    public boolean ready;
    public boolean spectrumMode; // a pinch changes the dB range instead of the font size
    public boolean zoomable = true;
    public boolean armed;
    /**
     * Measured view size, set only on the first onSizeChanged; both are 0 until then.
     */
    public int width;
    public int height;
    /**
     * Rectangle of the whole view. Its top is added to frame coordinates when placing the drawer
     * child and popup anchors; onSizeChanged replaces it and setMainFrameTop moves its top.
     */
    public Rect mainFrame = new Rect(0, getTop(), width, height);
    /**
     * Holds every layout rectangle, paint, label and track detail that onDraw reads; applyZoom
     * rescales it in place.
     */
    public OverlayRenderer frame;
    public Drawer drawer; // child view that draws the spectrum itself
    public FileOutputStream shadowStream; // null unless the shadow copy is being written
    /**
     * Pixel width derived from 196dp in the constructor; positionPopupAnchor uses it to offset the
     * channel menu anchor from the frame's right edge.
     */
    public float menuWidth;

    /**
     * Font size in sp. A value of 0 means unset, and the constructor replaces it with the saved or
     * default size.
     */
    public float fontSize = 0.0F;
    public boolean smallScreen;

    /**
     * Cast to MainActivity.StateHandler whenever it is called from onSizeChanged and onDraw; null
     * skips those calls.
     */
    public MainActivity.StateListener stateListener;

    public Viewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        getContext().obtainStyledAttributes(attrs, ThemeAttributes.themeAttrs, 0, 0).recycle();
        // The palette is copied from the activity's static setting once, at construction;
        // getPaletteNum reports it.
        SpectrumColors.palette = MainActivity.paletteType;

        // The context must be a MainActivity; the cast throws ClassCastException otherwise, and
        // later methods make the same cast.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((MainActivity) getContext()).getWindowManager()
                .getDefaultDisplay().getMetrics(displayMetrics);
        // smallScreen also selects the zoom limits in applyZoom: 10 to 18 on small screens, 14 to
        // 22 otherwise.
        smallScreen = context.getResources().getConfiguration().smallestScreenWidthDp < 600;
        // Default font size: 13 for screens under 600dp, 15 otherwise.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key and a stored 0 both fall through to the default below.
        if (pref != null)
            fontSize = pref.getFloat(context.getString(R.string.fontSize), 0.0F);
        if (fontSize == 0)
            fontSize = smallScreen ? 13 : 15;
        // Both sizes are converted from sp to whole pixels; with a scaled density of 2, 15sp
        // becomes 30px. The big size follows the saved font size, while the small one always uses
        // the screen's default size.
        float bigFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, displayMetrics);
        float smallFontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, smallScreen ? 13 : 15,
                displayMetrics);
        // With a density of 2, the 196dp width becomes 392 pixels.
        menuWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 196.0F, displayMetrics);
        frame = new OverlayRenderer(4096, bigFontSize, smallFontSize, smallScreen);

        // Localized strings the renderer draws as labels and messages.
        frame.riffLabel = context.getString(R.string.riff);
        frame.audioLabel = context.getString(R.string.audio);
        frame.pathNotFoundText = context.getString(R.string.can_not_find_the_path);
        frame.wavLabel = context.getString(R.string.wav_upper);
        frame.channelLabel = context.getString(R.string.channel);
        frame.streamLabel = context.getString(R.string.stream);
        frame.defaultLabel = context.getString(R.string.wave_upper);
        frame.shadowCopyTitle = context.getString(R.string.ShadowCopyTitle);
        frame.noAlbumInfoText = context.getString(R.string.no_album_info);
        // Every touch goes to ViewerTouchListener, which receives both the scale detector with
        // ZoomListener and a GestureDetector with ViewerGestureListener.
        ScaleGestureDetector spreadListener = new ScaleGestureDetector(context,
                new ZoomListener(this));
        GestureDetector detector = new GestureDetector(context, new ViewerGestureListener(this, context));
        setOnTouchListener(new ViewerTouchListener(this, spreadListener, detector));
    }

    /**
     * audioFile must be non-null and setDrawer must have been called first, since both are
     * dereferenced without checks.
     */
    public void setSource(Uri uri, AudioFile audioFile, boolean isPlaying) {
        this.uri = uri;
        this.audioFile = audioFile;

        // Chooses shadowFile and shadowUri first, because every later step reads shadowFile.
        setShadowAudioParm(((MainActivity)context).hasShadowCopy());

        // Without a shadow copy, shadowFile is the same object as audioFile, so the frame is bound
        // to the track here. With a copy, setShadowAudioParm has already bound it when probing
        // succeeded.
        if(!((MainActivity)context).hasShadowCopy())
            frame.bindItem(shadowFile, audioFile.channel, audioFile.channelCount,
                    !audioFile.useSystemDecoder, audioFile.decoderIndex, audioFile.audioTrackCount);

        // A non-empty extra on the decode source hides the spectrum child; otherwise the child is
        // shown.
        if(!TextUtils.isEmpty(shadowFile.extra))
            drawer.setVisibility(GONE);
        else drawer.setVisibility(VISIBLE);

        // Drops bitmaps of the previous track so none of its spectrum is shown.
        drawer.clearBitmaps();
    }

    /** Updates shadowFile/shadowUri. With a shadow copy the copy is probed and takes
     * the metadata of the original track; if probing fails the shadow copy is deleted
     * and the original track is used. */
    public void setShadowAudioParm(boolean isCopyRebuilt) {
        if(isCopyRebuilt) {
            shadowFile = new AudioFile();
            shadowUri = ((MainActivity)context).shadowCopyUri();
            // Fills shadowFile, including loadResult, from the WAV copy at shadowUri.
            WavProber.probe(context, shadowUri, shadowFile);
            // Timing fields are copied before the probe result is checked, so they are set on the
            // new object whether or not probing succeeded.
            shadowFile.durationSeconds = audioFile.durationSeconds;
            shadowFile.startTime = audioFile.startTime;
            shadowFile.endTime   = audioFile.endTime;
            if(shadowFile.loadResult == AudioFile.LoadResult.OK) {
                // Tags and decoder settings are taken from the original track rather than from the
                // probe.
                shadowFile.path = audioFile.path;
                shadowFile.title = audioFile.title;
                shadowFile.album = audioFile.album;
                shadowFile.artist = audioFile.artist;
                shadowFile.genre = audioFile.genre;
                shadowFile.cdTrackNumber = audioFile.cdTrackNumber;
                shadowFile.year = audioFile.year;
                shadowFile.albumArt = audioFile.albumArt;
                shadowFile.subtitle = audioFile.subtitle;
                shadowFile.codecName = audioFile.codecName;
                shadowFile.channel = audioFile.channel;
                shadowFile.decoderIndex = audioFile.decoderIndex;
                shadowFile.isVideo = audioFile.isVideo;
                shadowFile.isReady = true;
                frame.bindItem(shadowFile, audioFile.channel, audioFile.channelCount,
                        !audioFile.useSystemDecoder, audioFile.decoderIndex, audioFile.audioTrackCount);
            } else {
                ((MainActivity) context).deleteShadowCopy();
                shadowFile = audioFile;
                shadowFile.isReady = false;
                shadowUri = uri;
            }
            // A redraw is posted only after a rebuild attempt; the plain branch only swaps
            // references.
            postInvalidate();
        } else {
            shadowFile = audioFile;
            shadowUri = uri;
        }
    }

    public float getFontSize() {
        return fontSize;
    }

    public OverlayRenderer getFrame() {
        return frame;
    }

    /** Scales the font size by the given factor, clamped to the allowed range. */
    public void applyZoom(float f) {
        // A zero fontSize is rejected because it would make the scale ratio below divide by zero.
        if(Float.isNaN(f) || Float.isInfinite(f) || fontSize == 0) return;

        // Zoom is ignored while the stop button is visible.
        if(((MainActivity)context).stopButton != null
                && ((MainActivity)context).stopButton.getVisibility() == VISIBLE) return;
        if(frame == null || drawer == null) return;
        // For example, 15 times 1.6 gives 24 on a large screen, which is clamped to 22 with the
        // max message. On a small screen, 13 times 0.7 gives 9.1, which is clamped to 10 with the
        // min message.
        float newFont = fontSize * f;
        String msg = "";
        // Small screens test with >= and <=, so an exact 18 or 10 also sets the message. Large
        // screens use strict comparisons, so an exact 22 or 14 sets none.
        if(smallScreen) {
            if(newFont >= 18) {
                newFont = 18;
                msg = context.getString(R.string.fontMax);
            }
            else if(newFont <= 10) {
                newFont = 10;
                msg = context.getString(R.string.fontMin);
            }
        } else {
            if(newFont > 22) {
                newFont = 22;
                msg = context.getString(R.string.fontMax);
            } else if(newFont < 14) {
                newFont = 14;
                msg = context.getString(R.string.fontMin);
            }
        }
        // The ratio uses the clamped size, so a size already at a limit gets 1.0. For example, 22
        // times 1.2 is clamped back to 22, which gives a scale of 1.0.
        float scale = newFont / fontSize;
        fontSize = newFont;
        // Kept for the next start, under the key the constructor reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat(context.getString(R.string.fontSize), fontSize).apply();

        // The toast appears only when a limit was hit (msg is non-empty) and showDuration is on.
        if(MainActivity.showDuration && !msg.isEmpty())
            Toast.makeText(context,
                String.format(Locale.ENGLISH, context.getString(R.string.fontMess), fontSize, msg),
                Toast.LENGTH_SHORT).show();
        // Fonts are scaled before computeSizes, so the sizes are derived from the new fonts.
        frame.scaleFonts(scale);
        frame.computeSizes();

        // Resets the drawer's selection against the current track and drops its bitmaps.
        if(drawer != null) {
            drawer.resetSelection(audioFile);
            drawer.clearBitmaps();
        }

        ((MainActivity)context).releasePlayer();
        ((MainActivity)context).deleteShadowCopy();
        // Makes the next onDraw lay out the drawer child again to the resized frame.
        MainActivity.toolbarMoved = true;

        postInvalidate();
    }

    /** Starts or stops the decoder when the player state changes. */
    public void handleStateChange(MainActivity.PlayerState previous, MainActivity.PlayerState next) {
        ((MainActivity) context).hasShadowCopy();
        // Only next is read. Ordinal 3 starts decoding, ordinals 4 and 6 cancel the running
        // decoder, and every other ordinal does nothing.
        int ordinal = next.ordinal();
        if (ordinal != 3) {
            if (ordinal == 4 || ordinal == 6) {
                // Cancel runs on a thread of its own, so the caller does not wait for it. The
                // field is read once into a local, and a null decoder is skipped.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AudioFftDecoder decoder = Viewer.this.decoder;
                        if (decoder != null) {
                            decoder.cancel();
                        }
                    }
                }).start();
            }
        } else {
            try {
                int frameWidth = frame.frameRect.width();
                // Refreshes the decode source before the decoder reads shadowFile and shadowUri.
                setShadowAudioParm(((MainActivity) context).hasShadowCopy());
                // Decode width is the drawer's new width when fitToDrawer is set, otherwise the
                // frame rectangle's width.
                int decodeWidth = MainActivity.fitToDrawer ? drawer.getNewWidth() : frameWidth;
                // A new copy is written only when the setting asks for one and no copy exists yet;
                // otherwise the decoder gets a null stream.
                if (MainActivity.makeShadowCopy && !((MainActivity) context).hasShadowCopy()) {
                    // The decoded audio is also written to a WAV shadow copy.
                    File file = new File(context.getFilesDir(), "shadowCopy.wav");
                    // Any leftover file is removed so the copy starts empty.
                    if (file.exists()) {
                        file.delete();
                    }
                    shadowStream = new FileOutputStream(file);
                    // The header is written first, built with a length argument of 0L, before any
                    // audio bytes are written.
                    byte[] header = audioFile.buildWavHeader(0L);
                    shadowStream.write(header);
                } else {
                    shadowStream = null;
                }
                drawer.busy = true;
                // The decoder takes the channel and decoder index of shadowFile, reads from
                // shadowUri, and reports through a ViewerHolder wrapping this view.
                this.decoder = new AudioFftDecoder(12, decodeWidth, 10, shadowFile.channel, shadowFile.decoderIndex,
                        shadowStream, shadowFile, context, shadowUri, new ViewerHolder(this));
            } catch (Exception e) {
                // Any setup failure is passed to the activity as a ValueCallback value, the stream
                // is closed, the decoder is cleared, and no thread starts.
                if (context != null) {
                    ((ValueCallback) context).onValue(e);
                }
                if (shadowStream != null) {
                    try {
                        shadowStream.close();
                    } catch (IOException ignored) {
                    }
                }
                this.decoder = null;
                return;
            }
            // Bitmaps are cleared and the timer and cancelled flag are reset before the loop
            // thread starts.
            drawer.clearBitmaps();
            AudioFftDecoder decoder = this.decoder;
            decoder.timer = new ElapsedTimer();
            decoder.cancelled = false;
            decoder.setRunning(true);
            (AudioFftDecoder.finishThread = new Thread(() -> decoder.runDecodeLoop())).setName("Producer");
            AudioFftDecoder.finishThread.start();
        }
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * False when no track is set or the track uses the system decoder; showStreamMenu relies on
     * this check.
     */
    public boolean canDecode() {
        return audioFile != null && !audioFile.useSystemDecoder;
    }

    /** Shows a popup menu with the channel numbers of the track. */
    public void showChannelMenu(Context context) {
        // Only a track with exactly one channel gets no menu; a count of 0 still opens an empty
        // one.
        if(audioFile.channelCount == 1) return;

        // An invisible anchor view is added to the parent so the popup opens at a chosen spot. The
        // dismiss listener receives the parent and the anchor.
        ViewGroup parent = (ViewGroup)getParent();
        View contextMenuView = new View(context);
        positionPopupAnchor(contextMenuView, false);
        parent.addView(contextMenuView);
        ContextThemeWrapper style = new ContextThemeWrapper(context, R.style.myPopupChannel);
        PopupMenu popupMenu = new PopupMenu(style, contextMenuView, Gravity.START);
        // Channel picks go to PopupItemClickListener.
        popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(this));
        popupMenu.setOnDismissListener(new ViewRemover(this, parent, contextMenuView));

        addMenuItems(popupMenu, false);
        popupMenu.show();
    }

    /** Shows a popup menu with the audio stream numbers of the file. */
    public void showStreamMenu(Context context) {
        // Needs at least two audio streams and the app's own decoder.
        if(audioFile.audioTrackCount <= 1) return;
        if(!canDecode()) return;

        ViewGroup parent = (ViewGroup)getParent();
        View contextMenuView = new View(context);
        positionPopupAnchor(contextMenuView, true);
        parent.addView(contextMenuView);
        ContextThemeWrapper style = new ContextThemeWrapper(context, R.style.myPopupStream);
        PopupMenu popupMenu = new PopupMenu(style, contextMenuView, Gravity.START);
        // Stream picks go to ViewerMenuListener.
        popupMenu.setOnMenuItemClickListener(new ViewerMenuListener(this, context));
        popupMenu.setOnDismissListener(new PopupViewRemover(this, parent, contextMenuView));

        addMenuItems(popupMenu, true);
        popupMenu.show();
    }

    // Places the drawer child over the given rectangle through its layout params.
    public void layoutChild(int left, int top, int right, int bottom) {
        // Size comes from the corners, and the left and top margins place the child. For example,
        // corners 11, 71, 499, 349 give a 488 by 278 child at 11, 71.
        int height = bottom - top;
        int width = right - left;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP);
        layoutParams.height = height;
        layoutParams.width = width;
        layoutParams.setMargins(left, top, right, bottom);

        // Before setDrawer has run, the params are built but not applied.
        if(drawer != null)
            drawer.setLayoutParams(layoutParams);
    }

    /** Places an invisible anchor view for a popup menu: on the left of the frame
     * for the stream menu, menuWidth from the right for the channel menu. */
    public final void positionPopupAnchor(View v, boolean isStream) {
        // The anchor takes the size of timeRect.
        Rect popupRect = frame.timeRect;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(popupRect.width(), popupRect.height());
        v.setLayoutParams(params);
        Rect anchorRect = frame.frameRect;
        // mainFrame.top is added because onSizeChanged lays the frame rectangles out from 0.
        v.setY(mainFrame.top + anchorRect.top);
        // For example, a frame right edge of 1000 and a menuWidth of 392 put the channel anchor at
        // x 608.
        v.setX(isStream ? anchorRect.left : anchorRect.right - menuWidth);
    }

    /**
     * Items are numbered from 1 up to the count, so menu position i-1 holds number i. Channel
     * labels are padded on both sides, while stream labels get only leading spaces.
     */
    public final void addMenuItems(PopupMenu popupMenu, boolean drawStream) {
        int channels = drawStream ?
                audioFile.audioTrackCount : audioFile.channelCount;
        for (int i = 1; i <= channels; ++i) {
            StringBuilder channelNumber = new StringBuilder();
            if(drawStream)
                channelNumber.append("   ").append(i);
            else channelNumber.append("          ").append(i).append("   ");
            popupMenu.getMenu().add(channelNumber.toString());
        }
    }

    /**
     * A negative page index, or a track index of 0 or less, leaves that field unchanged. Bitmaps
     * are cleared and a redraw is posted either way.
     */
    public void setPosition(int pageIndex, int trackIndex) {
        if (pageIndex >= 0)
            frame.pageIndex = pageIndex;
        if (trackIndex > 0)
            frame.currentIndex = trackIndex;
        drawer.clearBitmaps();
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        MainActivity.PlayerState initializing = MainActivity.PlayerState.INITIALIZING;
        super.onDraw(canvas);
        if(frame != null) {
            Rect wholeFrame = mainFrame;
            Rect secondFrame = frame.frameRect;
            // The drawer child is laid out again while initializing or after the toolbar moved.
            if (MainActivity.state == initializing || MainActivity.toolbarMoved)
                layoutChild(secondFrame.left + 1, secondFrame.top + wholeFrame.top + 1,
                        secondFrame.right - 1, secondFrame.bottom + wholeFrame.top - 1);
            // Cleared after every draw, so a toolbar move causes a single re-layout. The child
            // sits in frameRect inset by 1px and shifted down by mainFrame.top; for example,
            // frameRect 10, 20, 500, 300 with a top of 50 gives 11, 71, 499, 349.
            MainActivity.toolbarMoved = false;

            // Palette bar with its dB scale.
            frame.textPaint.setTypeface(Typeface.DEFAULT);
            frame.textPaint.setTextAlign(Paint.Align.LEFT);
            // A color of -1 is opaque white in ARGB.
            frame.textPaint.setColor(-1);
            canvas.drawRect(frame.frameRect, frame.strokePaint);
            // For example, a 20 by 200 bar with 100 color steps has 4000 pixels and 40 pixels per
            // step, which is two rows each.
            int pixelCount = frame.scaleBarWidth * frame.scaleBarHeight;
            int stepPixels = pixelCount / frame.colorSteps;
            int[] pixels = new int[pixelCount];
            for (int step = 0; step < frame.colorSteps; step++) {
                // Rows fill from the top, so step 0 gets value 1.0 and the last step gets
                // 1/colorSteps. Any remainder pixels from the division stay 0 at the bottom.
                Arrays.fill(pixels, step * stepPixels, (step + 1) * stepPixels,
                        SpectrumColors.colorForValue((float) ((double) (frame.colorSteps - step) / frame.colorSteps), false));
            }
            // The bar sits just right of the plot area, at frameWidth - rightMargin + gap, with
            // its top at frameTop + topMargin.
            canvas.drawBitmap(Bitmap.createBitmap(pixels, frame.scaleBarWidth, frame.scaleBarHeight,
                            Bitmap.Config.RGB_565), frame.frameWidth - frame.rightMargin + frame.gap,
                    frame.frameTop + frame.topMargin, frame.strokePaint);
            int minDb = Math.abs(SpectrumColors.maxDb);
            // Labels are -(step * dbStep + |maxDb|). For example, maxDb -20, minDb -120 and 10
            // steps give dbStep 10 and labels -20 to -120. Integer division drops any remainder of
            // the range.
            int dbRange = Math.abs(SpectrumColors.minDb) - minDb;
            int dbSteps = SpectrumColors.dbStep;
            int dbStep = dbRange / dbSteps;
            float stepHeight = (float) frame.scaleBarHeight / dbSteps;
            Rect digitBounds = new Rect();
            frame.textPaint.getTextBounds("0", 0, 1, digitBounds);
            float digitHeight = digitBounds.height();
            // Labels go on every step only when there is more than 10px to spare. For example, a
            // 300px bar with 10 steps has 30px steps, and a 20px digit leaves exactly 10, so only
            // every second label is drawn.
            int labelStep = stepHeight - digitHeight > 10.0F ? 1 : 2;
            for (int step = 0; step <= dbSteps; step += labelStep) {
                // The value is right-aligned in three places after the minus sign, so 20 prints as
                // "- 20".
                canvas.drawText(String.format(Locale.ENGLISH, "-%3d", step * dbStep + minDb),
                        frame.frameWidth - frame.rightMargin + frame.gap + frame.scaleBarWidth + frame.textPadding,
                        digitHeight / 2.0F + (frame.frameTop + frame.topMargin + (int) (step * stepHeight)),
                        frame.textPaint);
            }
            float dbX = frame.frameWidth - frame.rightMargin + frame.dbLabelOffset;
            int scaleBottom = frame.frameTop + frame.topMargin + frame.scaleBarHeight;
            // The dB unit is placed two line heights below the bottom of the bar.
            canvas.drawText("dB", dbX, frame.lineHeight * 2 + scaleBottom + frame.textPadding, frame.textPaint);

            frame.textPaint.setTypeface(Typeface.DEFAULT);
            frame.textPaint.setTextAlign(Paint.Align.LEFT);
            frame.textPaint.setColor(-1);
            // Time axis.
            if (!frame.overridden && !TextUtils.isEmpty(frame.path) && frame.duration > 0.0F) {
                // Candidate tick spacings, in whatever units toAxisValue produces; the list ends
                // with 0 like the frequency lists below.
                int[] timeSteps = {1, 2, 5, 10, 20, 30, 60, 120, 300, 600, 1200, 1800, 0};
                // The axis spans startTime to endTime, or to duration when endTime is 0. Its scale
                // is the plot width divided by that span from toAxisSpan.
                AxisRenderer timeAxis = new AxisRenderer(frame.frameLeft + frame.leftMargin,
                        frame.frameTop + frame.frameHeight - frame.bottomMargin, AxisRenderer.Side.BOTTOM,
                        "00:00", timeSteps, frame.toAxisValue(frame.startTime),
                        frame.toAxisValue(frame.endTime == 0.0F ? frame.duration : frame.endTime), 1.5F,
                        (frame.frameWidth - frame.leftMargin - frame.rightMargin)
                                / (frame.endTime == 0.0F ? frame.toAxisSpan(frame.duration)
                                : frame.toAxisSpan(frame.endTime - frame.startTime)),
                        0.0F, TimeLabelFormatter.INSTANCE);
                timeAxis.draw(canvas, frame.lineHeight);
            }
            // Frequency axis.
            if (!frame.overridden && !TextUtils.isEmpty(frame.path)) {
                int sampleRate = frame.sampleRate;
                if (sampleRate > 0) {
                    // Without scrolling, the axis runs from 0 to half the sample rate; for
                    // example, 44100 gives 22050.
                    double maxFrequency = sampleRate / 2.0F;
                    double minFrequency = 0.0;
                    // While scrolling, the renderer's own frequency window replaces the full
                    // range.
                    if (frame.scrolling) {
                        minFrequency = frame.minFrequency;
                        maxFrequency = frame.maxFrequency;
                    }
                    double range = maxFrequency - minFrequency;
                    // Finer tick sets are chosen as the range shrinks; for example, a range of
                    // 22050 is above 10000, so it uses 1000, 2000, 5000, 10000 and 20000.
                    int[] freqSteps = range > 50000.0 ? new int[]{4000, 8000, 16000, 0}
                            : range > 25000.0 ? new int[]{2000, 4000, 10000, 20000, 0}
                            : range > 10000.0 ? new int[]{1000, 2000, 5000, 10000, 20000, 0}
                            : range > 5000.0 ? new int[]{500, 1000, 2000, 5000, 10000, 20000, 0}
                            : range > 1000.0 ? new int[]{100, 500, 1000, 2000, 5000, 10000, 20000, 0}
                            : range > 500.0 ? new int[]{50, 100, 500, 2000, 5000, 10000, 20000, 0}
                            : range > 100.0 ? new int[]{10, 100, 500, 1000, 2000, 5000, 10000, 20000, 0}
                            : new int[]{1, 10, 100, 500, 1000, 2000, 5000, 10000, 20000, 0};
                    // The scale is plot height divided by the range in pixels per Hz; for example,
                    // 441px over 22050 Hz gives 0.02.
                    new AxisRenderer(frame.frameLeft + frame.leftMargin, frame.frameTop + frame.topMargin,
                            AxisRenderer.Side.LEFT, "0000000 ", freqSteps, frame.toAxisValue(minFrequency),
                            frame.toAxisValue(maxFrequency), 2.0F,
                            (float) ((frame.frameHeight - frame.topMargin - frame.bottomMargin) / range), 0.0F,
                            IntegerLabelFormatter.INSTANCE).draw(canvas, frame.lineHeight);
                    float hzX = frame.smallGap;
                    int freqBottom = frame.frameTop + frame.topMargin + frame.scaleBarHeight;
                    canvas.drawText(" Hz", hzX, frame.lineHeight * 2 + freqBottom + frame.textPadding, frame.textPaint);
                    // When visible is set, a filled red circle with an 8px radius is drawn two
                    // paddings below the bottom of the plot.
                    if (frame.visible) {
                        int markerX = frame.smallGap;
                        int markerY = frame.frameTop + frame.frameHeight - frame.bottomMargin;
                        int padding = frame.textPadding;
                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(-65536);
                        paint.setStrokeWidth(8.0F);
                        canvas.drawCircle(markerX, markerY + padding + padding, 8.0F, paint);
                    }
                }
            }
            String sourceName = frame.path;
            // Error banner with the message and its icon.
            if (frame.overridden) {
                // Red band behind the first text line, from one line height above it to half a
                // text size below it.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(-65536);
                float bannerLeft = frame.frameLeft;
                int lineY = frame.frameTop + frame.firstLineY;
                canvas.drawRect(bannerLeft, lineY - frame.lineHeight, frame.frameWidth,
                        frame.textSize / 2.0F + lineY, paint);
                paint.setTextSize(frame.textSize * 1.5F);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setColor(-1);
                String message = frame.overrideText;
                int textLeft = frame.frameLeft;
                int leftMargin = frame.leftMargin;
                int textTop = frame.frameTop + frame.topMargin;
                frame.drawWrappedText(message, textLeft + leftMargin + 20, frame.titleOffsetY + textTop,
                        frame.frameWidth - leftMargin - frame.rightMargin - 40, paint, canvas);
                paint.setTextSize(frame.textSize * 4.5F);
                paint.setTypeface(Typeface.DEFAULT);
                // The icon is built from a code point and drawn at 4.5 times the text size.
                String icon = new String(Character.toChars(frame.errorIcon));
                Rect iconBounds = new Rect();
                paint.getTextBounds(icon, 0, icon.length(), iconBounds);
                int iconHeight = iconBounds.height();
                int iconWidth = iconBounds.width();
                int iconTextWidth = (int) paint.measureText(icon, 0, icon.length());
                Rect frameRect = frame.frameRect;
                // The icon sits at the bottom right of frameRect with a margin of a tenth of its
                // size. For example, a 100 by 100 icon with a right edge of 1000 and a bottom of
                // 800 goes at 890, 690.
                int iconLeft = frameRect.right - iconWidth - iconWidth / 10;
                int iconTop = frameRect.bottom - iconHeight - iconHeight / 10;
                // Kept on the renderer so other code can read where the icon was drawn.
                frame.errorIconRect = new Rect(iconLeft, iconTop, frame.frameWidth - frame.rightMargin,
                        frame.frameTop + frame.frameHeight - frame.bottomMargin);
                frame.drawWrappedText(icon, iconLeft, iconTop, iconTextWidth, paint, canvas);
            }
            int textWidth = frame.frameLeft + frame.frameWidth - frame.leftMargin - frame.rightMargin;
            // Tags are shown only when album info is enabled and an album tag exists; otherwise
            // the file name and folder are drawn.
            if (MainActivity.showAlbumInfo && !TextUtils.isEmpty(frame.tagAlbum)) {
                // Tag information of the track.
                frame.textPaint.setColor(-1);
                frame.textPaint.setTypeface(Typeface.DEFAULT);
                frame.textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(frame.ellipsize(frame.tagTitle, textWidth), frame.frameLeft + frame.leftMargin,
                        frame.frameTop + frame.firstLineY, frame.textPaint);
                if (!TextUtils.isEmpty(frame.tagArtist)) {
                    canvas.drawText(frame.ellipsize(frame.tagArtist, textWidth), frame.frameLeft + frame.leftMargin,
                            frame.frameTop + frame.secondLineY + frame.lineHeight, frame.textPaint);
                }
                if (!TextUtils.isEmpty(frame.tagAlbum)) {
                    String album = frame.ellipsize(frame.tagAlbum, textWidth);
                    float albumX = frame.frameLeft + frame.leftMargin;
                    float albumY = frame.frameTop + frame.secondLineY;
                    canvas.drawText(album, albumX, frame.lineHeight * 2.5F + albumY, frame.textPaint);
                }
                if (!TextUtils.isEmpty(frame.tagTrack)) {
                    // The "Track" label is italic in opaque yellow (-256), then the color returns
                    // to white for the number under it.
                    frame.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
                    frame.textPaint.setTextAlign(Paint.Align.LEFT);
                    frame.textPaint.setColor(-256);
                    canvas.drawText("Track", frame.frameLeft + frame.gap, frame.frameTop + frame.firstLineY,
                            frame.textPaint);
                    frame.textPaint.setColor(-1);
                    canvas.drawText(frame.ellipsize(frame.tagTrack.trim(), frame.frameLeft + frame.leftMargin - frame.gap),
                            frame.gap, frame.frameTop + frame.secondLineY + frame.lineHeight, frame.textPaint);
                }
                Bitmap albumArt = frame.albumArt;
                if (albumArt != null) {
                    // The art is shrunk to a square of timeRect's width minus 4 and drawn 4px
                    // inside timeRect.
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(albumArt, frame.timeRect.width() - 4,
                            frame.timeRect.width() - 4);
                    Rect artRect = frame.timeRect;
                    canvas.drawBitmap(thumbnail, artRect.left + 4, artRect.top + 4, frame.strokePaint);
                }
            } else {
                String header;
                // The header is the file name when a path exists, the not-found text when the
                // banner is up without a path, and empty otherwise.
                if (!TextUtils.isEmpty(sourceName)) {
                    header = frame.fileName;
                } else if (frame.overridden) {
                    header = frame.pathNotFoundText;
                } else {
                    header = "";
                }
                frame.textPaint.setColor(-1);
                frame.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                frame.textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(frame.ellipsize(header, textWidth), frame.frameLeft + frame.leftMargin,
                        frame.frameTop + frame.firstLineY, frame.textPaint);
                canvas.drawText(frame.ellipsize(frame.folderName, textWidth), frame.frameLeft + frame.leftMargin,
                        frame.frameTop + frame.secondLineY + frame.lineHeight, frame.textPaint);
                // The no-album text appears only while the two flags differ. Afterwards both are
                // true, so the condition fails on later draws.
                if (frame.noAlbumInfoShown != MainActivity.showAlbumInfo && TextUtils.isEmpty(frame.tagAlbum)
                        && !TextUtils.isEmpty(header)) {
                    String noInfo = frame.ellipsize(frame.noAlbumInfoText, textWidth);
                    float noInfoX = frame.frameLeft + frame.leftMargin;
                    float noInfoY = frame.frameTop + frame.secondLineY;
                    canvas.drawText(noInfo, noInfoX, frame.lineHeight * 2.5F + noInfoY, frame.textPaint);
                    MainActivity.showAlbumInfo = true;
                    frame.noAlbumInfoShown = true;
                }
            }
            // Channel and stream selectors and markers.
            if (!frame.overridden && !TextUtils.isEmpty(frame.path)) {
                // The channel selector is hidden only when album info is on, the album tag is set
                // and art exists.
                if (!MainActivity.showAlbumInfo || TextUtils.isEmpty(frame.tagAlbum) || frame.albumArt == null) {
                    frame.drawSelector(canvas, frame.channelLabel, frame.frameWidth - frame.rightMargin + frame.gap,
                            frame.currentIndex, frame.totalCount);
                }
                // The stream selector needs at least one page, a video file with selectable
                // streams, and no album tag.
                if (frame.pageCount >= 1 && frame.isVideo && frame.streamSelectable
                        && TextUtils.isEmpty(frame.tagAlbum)) {
                    frame.drawSelector(canvas, frame.streamLabel, frame.gap, frame.pageIndex, frame.pageCount);
                }
                // Format info is drawn in white, then again in opaque gray (-8355712) when
                // shadowCopyShown is set.
                frame.drawFormatInfo(canvas, -1);
                if (frame.shadowCopyShown) {
                    frame.drawFormatInfo(canvas, -8355712);
                }
            }
        }
        // A draw made while MainActivity.state is INITIALIZING reports INITIALIZED to the
        // listener.
        MainActivity.StateListener listener = stateListener;
        if (listener != null && MainActivity.state == initializing)
            ((MainActivity.StateHandler) listener).onStateChanged(MainActivity.PlayerState.INITIALIZED);
    }

    public int getPaletteNum() {
        return SpectrumColors.palette.ordinal();
    }

    /** The producer thread of the decoder, or null when no decoder exists. */
    public Thread getProducerThread() {
        // Returns the static thread only while this view holds a decoder.
        return decoder != null ? AudioFftDecoder.finishThread : null;
    }

    /**
     * Needs a track to be set; a null audioFile throws here.
     */
    public int getSampleRate() {
        return audioFile.sampleRate;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // First layout of the view.
        if (oldw == 0 && oldh == 0) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            mainFrame = new Rect(0, getTop(), width, height);
            // The frame is laid out from 0, 0, so its rectangles are relative to the view;
            // mainFrame.top is added wherever screen placement matters.
            frame.layoutRects(0, 0, width, height);

            // Reports INITIALIZING, and onDraw checks for that state to lay out the child and
            // report INITIALIZED.
            MainActivity.StateListener listener = stateListener;
            if(listener!=null)
                ((MainActivity.StateHandler) listener).onStateChanged(MainActivity.PlayerState.INITIALIZING);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Always reports the click as handled.
        return true;
    }

    public void setStateListener(MainActivity.StateListener state) {
        stateListener = state;
    }

    public void setDrawer(Drawer drawer) {this.drawer = drawer;}

    /**
     * Changes mainFrame in place; the renderer's rectangles are not laid out again.
     */
    public void setMainFrameTop(int top) { mainFrame.top = top; }
}
