/*
 * Draws a spectrogram as a row of bitmaps and lets the user pick a frequency band or time span on
 * it. A decoder feeds chunks of frames to setDrawingData, and each frame holds 2049 float bins.
 * Each chunk is kept in spectrumData and turned into one bitmap, placed 10 pixels after the one
 * before it. refreshSpectrum cuts the band under the selector out of spectrumData into binnedData,
 * then rebuilds the bitmaps through buildBitmaps. Touch input goes through the listeners built in
 * the constructor. The lock is shared by onDraw and every method that swaps the bitmaps. The inner
 * Playhead moves a 2-pixel cursor on the view's overlay from handler messages while audio plays.
 */
package com.brinetec.aspectpro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewOverlay;
import android.widget.Button;
import android.widget.Toast;

import app.audio.AudioFile;
import app.audio.AudioPlayer;
import app.audio.DrawerClickTask;
import app.audio.DrawerGestureListener;
import app.audio.DrawerRefreshTask;
import app.audio.DrawerTouchListener;
import app.audio.MainActivityRunner;
import app.audio.OverlayRenderer;
import app.audio.PlayerControl;
import app.audio.ScaleListener;
import app.audio.SpectrumColors;
import app.audio.ThemeAttributes;

import java.util.Arrays;

/**
 * Custom view that draws spectrogram bitmaps
 */

public class Drawer extends View {

    public Viewer viewer;
    public Context context;
    public Paint paint;

    /**
     * Flat frame-major array: frame r takes the 2049 values starting at r*2049, in the order the
     * decoder delivered them.
     */
    public float[] spectrumData;

    public int width, height;
    /**
     * One bitmap per slice of up to 10 frames, drawn at x = 10*index; onDraw stops at the first
     * null entry.
     */
    public Bitmap[] bitmaps = null;
    /**
     * binCount is the number of values per frame in the data on screen: 2049 for the full
     * spectrum, fewer after a band is cut out. sampleCount is how many floats of that data the
     * bitmaps cover.
     */
    public int bitmapCount = 0, binCount = 2049, sampleCount = 0;
    /**
     * Scratch colours for one slice, row-major, one column per frame in the slice.
     */
    public int[] pixelBuffer = null;
    public boolean zoomed = false, scrolling = false;
    public Button zoomInButton, zoomOutButton;

    public ViewOverlay overlay;
    public float[] binnedData;
    /**
     * While false, setDrawingData drops incoming frames; onFling clears it when it posts the
     * zoom-out click.
     */
    public boolean enabled = true;

    /**
     * Field initializers run after the View constructor, so getResources is usable here.
     */
    public Drawable leftPointer = getResources().getDrawable(R.drawable.v_pointer_white, null);
    public Drawable horizontalPointer = getResources().getDrawable(R.drawable.h_pointer_white, null);
    public Drawable selector = getResources().getDrawable(R.drawable.selector_3, null);
    public Drawable playhead = getResources().getDrawable(R.drawable.v_pointer_yellow, null);
    public Drawable markerLine = getResources().getDrawable(R.drawable.h_pointer_white, null);
    public Drawable markerBackground = getResources().getDrawable(R.drawable.selector_3, null);
    public boolean markerVisible = false;
    public boolean busy = false; // true while a decoder fills the spectrogram

    /**
     * Guards bitmaps, pixelBuffer and the counters between drawing and the methods that build or
     * clear them.
     */
    public final Object lock = new Object();

    public Drawer(Context context, AttributeSet attrs) {
        super(context, attrs);

        getContext().obtainStyledAttributes(attrs, ThemeAttributes.themeAttrs, 0, 0).recycle();

        this.context = context;
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setDither(false);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        final GestureDetector     gestureDetector = new GestureDetector    (context, new DrawerGestureListener (this));

        // One listener gets both detectors, so pinch and tap/fling handling share the same touch
        // stream.
        this.setOnTouchListener(new DrawerTouchListener(this, scaleDetector, gestureDetector));
    }

    /**
     * Removes the horizontal pointer and selector, leaves scrolling mode and collapses the
     * selector to zero width at full height.
     */
    public void clearSelection() {
        if (overlay != null) {
            overlay.remove(horizontalPointer);
            overlay.remove(selector);
        }
        scrolling = false;
        selector .setBounds(0,0,0,height);
    }

    /**
     * Like clearSelection but for zoom: drops the left pointer, zeroes the file's times when a
     * file is given, and restores the full 2049-bin count.
     */
    public void resetSelection(AudioFile file) {
        if (overlay != null) {
            overlay.remove(leftPointer);
            overlay.remove(selector);
        }
        zoomed = false;
        selector .setBounds(0,0, 0,height);
        if (file != null) file.endTime = file.startTime = file.volume = 0.0;
        binCount = 2049;
    }

    // Rebuilds the spectrogram from the frequency band between the selector's edges
    public void refreshSpectrum() {
        // Runs only in scrolling mode, with a ready viewer and data to rebin, once no decoder adds
        // to that data.
        if (!scrolling || busy || !hasViewer() || spectrumData == null || selector == null)
            return;

        // The selector's vertical extent chooses the band; its horizontal extent is not used here.
        Rect bounds = selector.getBounds();
        int bottom = bounds.bottom, top = bounds.top;

        // An empty or inverted selection changes nothing.
        if (bottom - top <= 0.0)
            return;

        // Selector edges as fractions of the view height, measured from the bottom
        double scrlY1 = (double) (height - bottom) / height, scrlY2 = (double) (height - top) / height;
        double[] maxMin = {viewer.getFrame().minFrequency, viewer.getFrame().maxFrequency};
        double min = maxMin[0], max = maxMin[1];
        int sampleRate = viewer.getSampleRate(), nyqFrequency = sampleRate / 2;

        // Once the frame shows a band cut out earlier, the fractions are relative to that band, so
        // they are mapped back to fractions of Nyquist. Example: 44100 Hz gives Nyquist 22050;
        // with band 1000–3000 Hz, fraction 0.5 becomes (0.5*2000+1000)/22050 ≈ 0.0907.
        if (viewer.getFrame().scrolling) {
            double range = max - min;
            scrlY1 = (scrlY1 * range + min) / nyqFrequency;
            scrlY2 = (scrlY2 * range + min) / nyqFrequency;
        }

        double lowFrequency = scrlY1 * nyqFrequency, highFrequency = scrlY2 * nyqFrequency;
        double range = highFrequency - lowFrequency;
        // A band under 10 Hz only shows a warning; the rebuild still goes ahead.
        if (range < 10.0) Toast.makeText(context, context.getString(R.string.min10Hz), Toast.LENGTH_SHORT).show();
        // Step by band width: over 1000 Hz it is 1000, over 500 it is 100, over 10 it is 10, else
        // 5. Example: 1234–3456 Hz spans 2222, so step 1000 and the band becomes 1000–4000, capped
        // at Nyquist.
        double step = range > 1000.0? 1000: range > 500? 100: range > 10.0? 10: 5;
        // Round the band outwards to whole steps
        double finalMin = Math.floor(lowFrequency / step) * step;
        double finalMax = Math.min(Math.floor(highFrequency / step + 1) * step, nyqFrequency);

        // Scales the fractions so they match the rounded band, e.g. 1234/22050 times 1000/1234
        // gives 1000/22050. A zero low edge is skipped, which avoids dividing by zero.
        if (lowFrequency > 0) scrlY1 = scrlY1 * finalMin / lowFrequency;
        scrlY2 = scrlY2 * finalMax / highFrequency;
        // This also drops scrolling, so later calls return at once until scrolling mode is entered
        // again.
        clearSelection();

        float[] data = spectrumData;
        // Always cuts from the full 2049-bin spectrumData, never from an earlier binnedData, so
        // repeated selections stay exact.
        int fftSize = 2049;

        int nFrames = data.length / fftSize;

        // The view paints black from here until buildBitmaps finishes, because bitmaps is null.
        clearBitmaps();

        // A length that is not a whole number of frames throws here, after the bitmaps were
        // already cleared.
        if (data.length != nFrames * fftSize) {
            throw new IllegalArgumentException("Invalid array length");
        }

        float[][] flatData = new float[nFrames][fftSize];
        for (int r = 0; r < nFrames; r++) {
            System.arraycopy(data, r * fftSize, flatData[r], 0, fftSize);
        }

        // Counts bins with index in [floor(2049*scrlY1), 2049*scrlY2]. Example: fractions
        // 1000/22050 and 4000/22050 give 92.9 and 371.7, so indices 92..371, which is 280 bins.
        int indexCount = 0;
        for (int i = 0; i < fftSize; i++) {
            if ((double) i >= Math.floor(fftSize * scrlY1) && (double) i <= fftSize * scrlY2) indexCount++;
        }

        // A second pass stores the same indices, ascending, in the array sized by the count.
        double[] targetIndices = new double[indexCount];
        int lastIndex = 0;

        for (int i = 0; i < fftSize; i++) {
            if ((double) i >= Math.floor(fftSize * scrlY1) && (double) i <= fftSize * scrlY2) targetIndices[lastIndex++] = i;
        }

        float[] freqArray = new float[fftSize];
        for (int i = 0; i < freqArray.length; i++) {
            // Bin i sits at i*sampleRate/4096 Hz, since 2049 bins are 4096/2+1.
            freqArray[i] = sampleRate / 4096.0f * i;
        }
        float frequencyRangeMin = freqArray[(int) targetIndices[0]];
        float frequencyRangeMax = freqArray[(int) targetIndices[targetIndices.length - 1]];

        float[][] reduced = new float[nFrames][targetIndices.length];

        // Sum the bins belonging to each selected index, frame by frame
        for (int b = 0; b < targetIndices.length; b++) {

            float[] bar = new float[nFrames];
            int arrayStartValue = (int) targetIndices[b];
            int arrayEndValue = b == targetIndices.length - 1? (int) targetIndices[b] + 1: (int) targetIndices[b + 1];

            for (int r = 0; r < flatData.length; r++) {
                for (int i = arrayStartValue; i < arrayEndValue; i++)    {
                    bar[r] += flatData[r][i];
                }
            }

            for (int r = 0; r < nFrames; r++) {
                reduced[r][b] = bar[r];
            }
        }

        // reduced[0] needs at least one frame; the copy flattens back to frame-major order with
        // columnCount values per frame.
        int rowCount = reduced.length, columnCount = reduced[0].length;
        float[] array = new float[rowCount * columnCount];

        for (int r = 0; r < rowCount; r++) {
            System.arraycopy(reduced[r], 0, array, r * columnCount, columnCount);
        }

        binnedData = array;
        binCount = targetIndices.length;
        // nFrames times the band's bins, the same as the flattened array's length.
        sampleCount = spectrumData.length / fftSize * targetIndices.length;

        // Stores the rounded band on the frame, which the next refresh uses to map fractions back
        // to Nyquist.
        OverlayRenderer frame = viewer.getFrame();
        frame.minFrequency = finalMin;
        frame.maxFrequency = finalMax;
        frame.scrolling = true;
        synchronized (lock) {
            buildBitmaps(binCount, binnedData);
        }

        viewer.getFrame().visible = false;
        viewer.postInvalidate();
    }

    /**
     * Only in selection mode. It turns the selector's pixel edges into seconds within the current
     * span: volume when positive, else the full duration. Example: width 1000, span 60 s, edges
     * 250 and 500 give start 15 and end round(30.5)=31, so 16 s. The new start is added to the old
     * one. A selection under 1 s returns false. A selector narrower than 2 px leaves the file as
     * it is but still returns true.
     */
    public boolean scrollSelection(AudioFile file) {
        MainActivity mainActivity = ((MainActivity)context);
        if (mainActivity.selectionMode) {
            Rect bounds = selector.getBounds();
            int left = bounds.left, right = bounds.right;

            if (right - left - 1 > 0) {
                double timeScale = file.volume > 0? file.volume: file.durationSeconds;
                double startTime = file.startTime;
                double newStartTime = (int)(left * timeScale / width);
                double newEndTime = Math.round(right * timeScale / width + 0.5);
                if (newEndTime > timeScale) newEndTime = timeScale;
                double newSelectionDuration = newEndTime - newStartTime;
                if (newSelectionDuration < 1.0) return false;
                file.startTime = startTime + newStartTime;
                file.endTime = file.startTime + newSelectionDuration;
                file.volume = newSelectionDuration;
                // Passing null clears overlay and zoom without wiping the times just set.
                resetSelection(null);
            }
        } else {
            return false;
        }

        return true;
    }

    public boolean hasViewer() {
        return viewer != null? viewer.isReady(): false;
    }

    /**
     * Turns a mostly horizontal fling into a page flip. It acts only when not zoomed, not in popup
     * or selection mode, with flipping enabled and a ready viewer. A swipe left sets seekOffset to
     * 1 and a swipe right to -1. If seekOffset is already non-zero, a flip is pending and the
     * fling is absorbed. It returns true whenever the first check passes, even for vertical
     * flings.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean byButton = false;

        if (!zoomed && !MainActivity.popupMode && !((MainActivity)context).selectionMode && viewer != null && MainActivity.flippingEnabled && hasViewer() && viewer.getFrame() != null) {
            float deltaX = e2.getX() - e1.getX();

            // A zero vertical speed gives infinity and counts as horizontal; both speeds zero give
            // NaN, which fails the test.
            if (Math.abs(velocityX) / Math.abs(velocityY) > 1.0f && hasViewer()) {

                if (MainActivity.seekOffset != 0) {
                    return true;
                }

                MainActivity.seekOffset = deltaX < 0? 1: -1;

                // With the zoom-out button showing, the flip goes through its click task and
                // incoming data is switched off; otherwise the activity runner handles it.
                if (zoomOutButton != null && zoomOutButton.isClickable() && zoomOutButton.getVisibility() == View.VISIBLE) {
                    Runnable r = new DrawerClickTask(this);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(r);
                    enabled = false;
                    byButton = true;
                }

                if (!byButton) {
                    Runnable r = new MainActivityRunner(this);
                    Handler h = new Handler(Looper.getMainLooper());
                    h.post(r);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows the frame and, when onSpectrum is set, moves to the next palette, wrapping from the
     * last to the first. The index is also stored in SpectrumColors.gain. A refresh task runs 50
     * ms later on the main thread.
     */
    public void cycleMode(boolean onSpectrum) {
        if (viewer != null) {
            viewer.getFrame().visible = true;
            viewer.invalidate();

            if (onSpectrum) {
                SpectrumColors.gain = ((SpectrumColors.palette.ordinal() + 1) % SpectrumColors.paletteCount);
                SpectrumColors.palette = SpectrumColors.Palette.values()[SpectrumColors.gain];
            }

            final Runnable r = new DrawerRefreshTask(this);
            final Handler h = new Handler(Looper.getMainLooper());
            h.postDelayed(r, 50L);
        }
    }

    public boolean isDrawn() {
        return bitmapCount > 0;
    }

    public int getNewHeight() {
        return height;
    }

    public int getNewWidth() {
        return width;
    }

    /**
     * Rebuilds from the full 2049-bin spectrum.
     */
    public final void rebuildBitmaps() {
        buildBitmaps(2049, spectrumData);
    }

    // Splits the data into slices of up to 10 frames and turns each slice into a bitmap
    public final void buildBitmaps(int h, float[] data) {
        // clearBitmaps sets sampleCount to 0, so a build right after it does nothing.
        if (sampleCount == 0 || data == null) return;

        Bitmap bitmap;
        int bufferLength;

        // Room for width/10+1 bitmaps. A slice past that throws ArrayIndexOutOfBounds, which is
        // caught below. Building then stops, the slices built so far are kept, and no redraw is
        // posted.
        bitmaps = new Bitmap[width/10+1];

        Arrays.fill(bitmaps, null);

        bufferLength = 10 * h;
        pixelBuffer = new int[bufferLength];
        bitmapCount = 0;

        int bufferOffset = 0, sliceCount, imageWidth;
        float column[] = new float[bufferLength];

        try {
            while (bufferOffset < sampleCount) {
                int remaining = sampleCount - bufferOffset;
                // The last, shorter slice gets a smaller array, so sliceCount = remaining/h
                // frames.
                if (remaining < bufferLength) column = new float[remaining];
                System.arraycopy(data, bufferOffset, column, 0, column.length);

                sliceCount = column.length / h;

                // Transposes the slice. Pixel column x is frame x and pixel row y takes bin h-1-y,
                // so low frequencies sit at the bottom; for h=2049, row 0 shows bin 2048.
                for (int y = 0; y < h; y++) {
                    int yd = h - y - 1;
                    for (int x = 0; x < sliceCount; x++) {
                        pixelBuffer[y * sliceCount + x] = SpectrumColors.colorForValue(column[(x * h + yd)],true);
                    }
                }
                imageWidth = sliceCount;
                // The bitmap is sliceCount pixels wide and h tall, then stretched to the view
                // height without filtering. Full slices are 10 wide, so they meet edge to edge at
                // 10*i.
                bitmap = Bitmap.createBitmap(pixelBuffer, imageWidth, h, Bitmap.Config.RGB_565);
                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, this.height, false);
                bitmaps[bitmapCount] = bitmap;
                bitmapCount++;
                bufferOffset += column.length;
            }
        } catch (ArrayIndexOutOfBoundsException e1) {
            return;
        }

        postInvalidate();
    }

    public void clearBitmaps() {
        synchronized (lock) {
            bitmaps = null;
            pixelBuffer = null;
            bitmapCount = 0;
            sampleCount = 0;
            postInvalidate();
        }
    }

    /**
     * The lock is re-entrant, so clearBitmaps can take it again. rebuildBitmaps then finds no data
     * and returns, leaving the view black.
     */
    public void reset() {
        synchronized (lock) {
            spectrumData = null;
            clearBitmaps();
            rebuildBitmaps();
        }
    }

    /**
     * Removing before adding keeps the drawable from being added twice. Nothing happens while
     * overlay is null.
     */
    public final void placeHorizontal(Drawable pointer, int left, int right) {
        if (overlay != null) {
            overlay.remove(pointer);
            pointer.setBounds(left, 0, right, height);
            overlay.add(pointer);
        }
    }

    public final void placeVertical(Drawable pointer, int top, int bottom) {
        if (overlay != null) {
            overlay.remove(pointer);
            pointer.setBounds(0, top, width, bottom);
            overlay.add(pointer);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        synchronized (lock) {
            if (bitmaps != null) {
                // Once bitmaps exists, the unfilled area is not painted black.
                for (int i = 0; i < bitmaps.length && bitmaps[i] != null; i += 1) {
                    canvas.drawBitmap(bitmaps[i], 10 * i, 0, paint);
                }
            } else {
                canvas.drawColor(Color.BLACK);
            }
        }
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        this.width = w;
        this.height = h;
        // A later size change (a new font size moves the frame) decodes the shown file again.
        if (oldw != 0 && oldh != 0 && hasViewer()) post(((MainActivity) context)::startDecoding);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Takes one decoder chunk of whole 2049-bin frames and appends it. The first call allocates
     * width/10+1 bitmaps and room for 10 frames per bitmap, filled with minDb; width 1080 gives
     * 109 bitmaps and 109*10*2049 floats. pixelBuffer holds 20490 ints, which is 10 frames, so a
     * chunk must not be larger.
     */
    public void setDrawingData(float[] arr) {
        if (!enabled) return;

        synchronized(lock) {
            Bitmap bitmap;
            if (bitmaps == null) {
                bitmaps = new Bitmap[width/10+1];
                spectrumData = new float[bitmaps.length * 10 * 2049];
                Arrays.fill(bitmaps, null);
                Arrays.fill(spectrumData, SpectrumColors.minDb);
            }
            if (pixelBuffer == null) {
                pixelBuffer = new int[20490];
                Arrays.fill(pixelBuffer, 0);
            }

            int sliceCount = arr.length / 2049, imageWidth;

            for (int y = 0; y < 2049; y++) {
                int yd = 2049 - y - 1;
                for (int x = 0; x < sliceCount; x++) {
                    pixelBuffer[y * sliceCount + x] = SpectrumColors.colorForValue(arr[(x * 2049 + yd)],true);
                }
            }
            imageWidth = sliceCount;
            // Once every slot is used, later chunks are neither drawn nor stored.
            if (bitmapCount < bitmaps.length) {
                bitmap = Bitmap.createBitmap(pixelBuffer, imageWidth, 2049, Bitmap.Config.RGB_565);
                bitmap = Bitmap.createScaledBitmap(bitmap, imageWidth, this.height, false);
                bitmaps[bitmapCount] = bitmap;
                // Stored at sampleCount so spectrumData keeps arrival order for later rebuilds and
                // band cuts.
                System.arraycopy(arr, 0, spectrumData, sampleCount, arr.length);
                bitmapCount++;
                sampleCount += arr.length;
            }
            postInvalidate();
        }
    }

    public void setViewer(Viewer viewer) {
        this.viewer = viewer;
    }

/**
 * An inner class, so it uses the enclosing view's overlay, size, zoom state and yellow pointer.
 */
public class Playhead {

    public final String tag = Playhead.class.getName();
    public Handler handler;
    public PlayerControl listener;
    public int frameDelay = 100;
    public int cursorX, startTime, endTime, totalTime;
    public Drawable cursorDrawable;
    public ViewOverlay overlay;

    public Playhead(double startTime, double endTime, double totalTime, PlayerControl listener) {
        // 0 starts the position updates, 1 stops them, 2 moves the cursor and schedules the next update
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: handler.sendEmptyMessage(2);
                        break;

                    case 2: if (Playhead.this.listener != null) updatePosition (((AudioPlayer)Playhead.this.listener).getPosition());
                            handler.sendEmptyMessageDelayed(2, frameDelay);
                        break;

                    case 1: handler.removeMessages(2);
                        break;
                }
            }
        };

        this.listener = listener;
        overlay = getOverlay();
        cursorX = 0;
        cursorDrawable = Drawer.this.playhead;
        cursorDrawable.setBounds(0, 0, 2, height);
        overlay.add(cursorDrawable);
        // Uses the startTime argument in seconds. One millisecond per second per pixel raises
        // frameDelay above 100 ms only for long spans: 300 s over 1000 px gives 300 ms.
        int delay = (int) (1000 * startTime / width);
        delay = delay * 10 / 10;
        if (delay > frameDelay) frameDelay = delay;

        setRange(startTime, endTime, totalTime);
    }

    /**
     * When not zoomed, returns totalTime (36,000,000 if not positive) for leftMi, else endTime.
     * When zoomed, it maps the left pointer's x into time and caps the result. Example: totalTime
     * 60000, endTime 10000, width 1000, pointer at 500 gives span 50000 and x = 35000, below the
     * 60000 cap.
     */
    public int getCursorX(boolean leftMi) {
        int c;

        if (!Drawer.this.zoomed) {
            c = totalTime;
            if (c <= 0) c = 36000000;
            if (!leftMi) c = endTime;
        } else {
            float pointerX = Drawer.this.leftPointer.getBounds().left;
            c = startTime;
            float span = c;
            if (totalTime > 0) {
                span = totalTime - endTime;
                c = totalTime;
            }
            int x = (int) (span / Drawer.this.width * pointerX + endTime + 0.5f);

            if (x <= c) c = x;
        }

        return c;
    }

    /**
     * Seconds become whole milliseconds, with the fractional part dropped.
     */
    public void setRange (double start, double end, double total) {

        startTime = (int) (start * 1000);
        endTime = (int) (end * 1000);
        totalTime = (int) (total * 1000);
    }

    public void updatePosition(int ms) {
        if (overlay == null) return;

        // startTime is the divisor below, so a non-positive value leaves the cursor where it is.
        if (startTime > 0) {

            // Maps the position to x = (ms-endTime)*width/startTime in long arithmetic; a negative
            // position pins it to the right edge. Example: endTime 10000, startTime 20000, width
            // 1000, ms 15000 gives 250. The clamp keeps the 2-px cursor on screen.
            cursorX = ms < 0? width: (int)(((long) ms - endTime) * width / startTime + 0.5);

            if (cursorX < 0)    cursorX = 0;
            if (cursorX > width-2) cursorX = width-2;

            try {
                overlay.remove(cursorDrawable);
            } catch (Exception e) {
                // A failed removal is ignored so the cursor is still re-added.
                e.toString();
            }

            cursorDrawable.setBounds(cursorX, 0, cursorX + 2, height);
            overlay.add(cursorDrawable);

            // Loops playback: once the position reaches endTime+startTime, e.g. 30000 with 10000
            // and 20000, it seeks back to endTime.
            if (this.totalTime > 0 && ms - this.endTime >= this.startTime) {
                ((AudioPlayer)listener).seekTo(endTime);
            }

        }
    }

    @Override
    public void finalize() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
        if (overlay != null) {
            overlay.remove(cursorDrawable);
            // clear takes every drawable off the view's overlay, not only the cursor.
            overlay.clear();
            overlay = null;
            // The marker went with the overlay: the next long press shows it again.
            markerVisible = ((MainActivity) context).markerShown = false;
        }
    }
}

}
