/*
 * Holds the state of an overlay drawn around a frame and draws its text parts onto a Canvas.
 * bindItem copies an AudioFile's path, tags, format and timing into fields, and updateFrom rebinds
 * a file using the stored counters. drawFormatInfo and drawSelector then paint text from those
 * fields. Every size scales from baseFontSize: scaleFonts rebuilds textPaint and lineHeight,
 * computeSizes turns the font size into margins and offsets, and layoutRects builds the rectangles
 * from a frame position. layoutRects must therefore run before drawFormatInfo, which reads
 * frameRect. The constructor and bindItem also reset the SpectrumColors statics maxDb and dbStep.
 */
package app.audio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import app.util.StringUtils;

import com.brinetec.aspectpro.MainActivity;

import java.util.Locale;

public class OverlayRenderer {

    public boolean visible;


    /**
     * Item and page counters; bindItem sets them only when no override text is present, and
     * updateFrom passes them back in unchanged.
     */
    public int currentIndex;
    public int totalCount;
    public int pageCount;
    public int pageIndex;

    /**
     * A bit width of 0 from the file is stored as 16, and only values other than 16 appear in the
     * format text.
     */
    public int bitDepth;
    public int colorSteps;


    public float duration;
    public float startTime;
    public float endTime;

    public int leftMargin;

    public boolean streamSelectable;
    public boolean noAlbumInfoShown;

    public boolean isVideo;
    public boolean shadowCopyShown;
    public boolean overridden;

    public String path;
    public String fileName;
    public String folderName;

    /**
     * sampleRate is in Hz and bitrate in bits per second; drawFormatInfo shows bitrate divided by
     * 1000 as Kbps.
     */
    public int sampleRate = 0;
    public int bitrate = 0;
    public String noAlbumInfoText;
    public String shadowCopyTitle;
    public String pathNotFoundText;
    public String riffLabel;
    public int errorIcon;
    public String streamLabel;
    public String channelLabel;
    /**
     * scaleFonts multiplies this in place, so repeated calls compound; for example, two calls with
     * ratio 1.5 turn 20 into 45.
     */
    public float baseFontSize;
    public String defaultLabel;
    public String audioLabel;

    public int lineHeight;
    public float textSize;
    public Paint textPaint;
    public Paint strokePaint;

    public boolean scrolling;
    /**
     * Visible frequency range; resetScroll sets it to run from 0 to half the sample rate.
     */
    public double minFrequency;
    public double maxFrequency;

    /**
     * Pixel sizes computed by computeSizes as multiples of baseFontSize / 20; layoutRects places
     * the rectangles with them.
     */
    public int topMargin;
    public int scaleBarWidth;
    public int dbLabelOffset;
    public int titleOffsetY;

    public int firstLineY;
    public int secondLineY;
    public int textPadding;

    public int rightMargin;
    public int bottomMargin;
    public int gap;
    public int smallGap;

    /**
     * Built by layoutRects and null until it first runs.
     */
    public Rect timeRect;
    public Rect highlightRect;
    public Rect glyphRect;
    public Rect scaleBarRect;
    public Rect titleRect;
    public Rect frameRect;

    public String displayText;
    public String overrideText;
    public String secondaryText;
    public String tagAlbum;
    public String tagTitle;
    public String tagArtist;
    public String tagTrack;
    public Bitmap albumArt;
    public String wavLabel;
    public Rect errorIconRect;

    /**
     * Arguments of the last layoutRects call, kept so computeSizes can rerun it; frameWidth and
     * frameHeight hold the right and bottom arguments exactly as passed.
     */
    public int frameLeft;
    public int frameTop;
    public int frameWidth;
    public int frameHeight;


    public int scaleBarHeight;



    public OverlayRenderer(int fftSize, float fontSize, float textSize, boolean smallScreen) {

        this.sampleRate = 0;
        this.bitrate = 0;
        this.totalCount = 0;
        this.currentIndex = 0;
        this.pageCount = 0;
        this.pageIndex = 0;
        this.bitDepth = 16;
        // For example, fftSize 100 gives colorSteps 51.
        this.colorSteps = fftSize / 2 + 1;
        this.duration = 0.0f;
        this.startTime = 0.0f;
        this.endTime = 0.0f;
        this.path = "";
        this.fileName = "";
        this.folderName = "";
        this.displayText = "";
        this.overrideText = "";
        this.secondaryText = "";
        this.tagAlbum = "";
        this.tagTitle = "";
        this.tagArtist = "";
        this.tagTrack = "";
        this.albumArt = null;
        this.errorIconRect = null;
        this.visible = false;
        this.overridden = false;
        this.minFrequency = 0.0;
        this.maxFrequency = 0.0;
        this.baseFontSize = fontSize;
        this.textSize = textSize;
        // Ratio 1 keeps the font size and only builds textPaint and lineHeight. computeSizes
        // then derives every dimension, but frameRect is still null so no layout runs yet.
        this.scaleFonts(1.0f);
        this.computeSizes();
        (this.strokePaint = new Paint(1)).setColor(-1);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Creating a renderer resets the SpectrumColors dB statics shared by every user.
        SpectrumColors.maxDb = 0;
        SpectrumColors.dbStep = 12;
    }

    public final void drawFormatInfo(final Canvas canvas, final int mediaLabelColor) {
        // Nothing is drawn while displayText is empty.
        if (!TextUtils.isEmpty(this.displayText)) {
            final String text;
            String fmt = "";
            if (this.bitDepth != 16) {
                fmt = StringUtils.newBuilder("").append(this.bitDepth).append(" bits, ").toString();
            }
            // Bitrate appears only when it is positive and displayText is not defaultLabel. For
            // example, 128000 prints 128, while 320 rounds to 0, so the raw 320 is printed. With
            // displayText MP3 and 44100 Hz this gives "MP3, 128 Kbps, 44100 Hz".
            if (this.bitrate > 0 && !this.displayText.equals(this.defaultLabel)) {
                int kbps = Math.round(this.bitrate / 1000.0f);
                if (kbps == 0) {
                    kbps = this.bitrate;
                }
                text = String.format(Locale.ENGLISH, "%s, %s%d Kbps, %d Hz", this.displayText, fmt, kbps, this.sampleRate);
            } else {
                text = String.format(Locale.ENGLISH, "%s, %s%d Hz", this.displayText, fmt, this.sampleRate);
            }
            this.textPaint.setColor(mediaLabelColor);
            // Style 2 is italic.
            this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 2));
            this.textPaint.setTextAlign(Paint.Align.RIGHT);
            // The text is shortened to the available width, right-aligned at frameLeft +
            // frameWidth - rightMargin and drawn half a line above frameRect.
            canvas.drawText(this.ellipsize(text, frameLeft + frameWidth - this.leftMargin - this.rightMargin), frameLeft + frameWidth - this.rightMargin, this.frameRect.top - this.lineHeight * 0.5f, this.textPaint);
        }
    }

    /**
     * Draws the album in yellow on the first line and the count in white one line height below the
     * second line, both left-aligned at x and offset by frameTop.
     */
    public final void drawSelector(final Canvas canvas, final String album, final int x, final int currentPlaying, final int totalTracks) {
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, 2));
        this.textPaint.setTextAlign(Paint.Align.LEFT);

        this.textPaint.setColor(Color.YELLOW);
        canvas.drawText(album, x, frameTop + this.firstLineY, this.textPaint);
        this.textPaint.setColor(-1);
        // For example, currentPlaying 3 and totalTracks 12 print "3 of 12".
        canvas.drawText(String.format(Locale.ENGLISH, "%d of %d", currentPlaying, totalTracks), x, frameTop + this.secondLineY + this.lineHeight, this.textPaint);

    }

    /**
     * Lays the text out centered within maxWidth, with line spacing 1.3 times plus 1.1 pixels
     * extra. It draws the layout with its top-left at (txtx, txty) and restores the canvas
     * transform afterwards.
     */
    public final void drawWrappedText(final String text, final int txtx, final int txty, final int maxWidth, final Paint paint1, final Canvas targetCanvas) {
        // The layout uses a copy of the paint, so the caller's paint is not changed.
        final TextPaint textPaint = new TextPaint(paint1);
        final StaticLayout textLayout = new StaticLayout(text, textPaint, maxWidth, Layout.Alignment.ALIGN_CENTER, 1.3f, 1.1f, false);
        targetCanvas.save();
        targetCanvas.translate((float) txtx, (float) txty);
        textLayout.draw(targetCanvas);
        targetCanvas.restore();
    }

    public final String ellipsize(final String s, int maxWidth) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        int i;
        // Shrinks the end index until the prefix fits maxWidth or only one character remains.
        for (i = s.length(); i > 1 && !(this.textPaint.measureText(s, 0, i) <= maxWidth); --i) {
        }
        // An unchanged index means the whole string already fits.
        if (i == s.length()) {
            return s;
        }
        // Two more characters are dropped to make room for the ellipsis; for example, if the first
        // 8 characters fit, the result is the first 6 plus the ellipsis.
        i--;
        return s.substring(0, Math.max(i - 1, 0)) + "\u2026";
    }

    public final float toAxisSpan(final float v) {
        // Rounds to two decimals; for example, 3.14159 gives 3.14.
        return Math.round(v * 100.0) / 100.0f;
    }

    public final int toAxisValue(final double v) {
        // The rounded hundredths are cast to int before an integer division, so only the whole
        // part remains; for example, 3.7 gives 370 and then 3.
        return (int) Math.round(v * 100.0) / 100;
    }

    public void scaleFonts(final float ratio) {
        // baseFontSize is multiplied before lineHeight rounds it; for example, 20 with ratio 1.5
        // gives 30, and 15.5 would round to 16.
        this.lineHeight = (int) (0.5f + (this.baseFontSize *= ratio));
        (this.textPaint = new Paint(1)).setTextSize(this.baseFontSize);
        this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.textPaint.setTypeface(Typeface.DEFAULT);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        this.textPaint.setColor(-1);
    }

    public void resetScroll() {
        this.minFrequency = 0.0;
        // maxFrequency starts at half the sample rate, so 44100 gives 22050.
        this.maxFrequency = this.sampleRate / 2.0f;
        this.scrolling = false;
    }

    /**
     * right is used as an absolute right edge and bottom as a height measured down from top.
     */
    public void layoutRects(final int left, final int top, final int right, final int bottom) {
        frameLeft = left;
        frameTop = top;
        frameWidth = right;
        frameHeight = bottom;
        // frameRect is the inner area inside all four margins; for example, left 0, top 0, right
        // 1000 and bottom 600 at font size 20 give (96, 120, 900, 535).
        this.frameRect = new Rect(frameLeft + this.leftMargin, frameTop + this.topMargin, right - this.rightMargin,
                bottom + top - this.bottomMargin);
        // timeRect and titleRect fill the top margin band; glyphRect and scaleBarRect are the side
        // strips beside frameRect.
        this.timeRect = new Rect(right - this.rightMargin, frameTop, right, frameTop + this.topMargin);
        this.highlightRect = new Rect(this.gap, frameTop, this.leftMargin, frameTop + this.topMargin);
        this.glyphRect = new Rect(0, frameTop + this.topMargin, frameLeft + this.leftMargin, frameTop +
                bottom - this.bottomMargin);
        this.scaleBarRect = new Rect(right - this.rightMargin, frameTop + this.topMargin, right, frameTop
                + bottom - this.bottomMargin);
        this.titleRect = new Rect(frameLeft + this.leftMargin, frameTop, right - this.rightMargin,
                frameTop + this.topMargin);
        // With the example above, this is 600 - 120 - 65 = 415.
        this.scaleBarHeight = frameHeight - this.topMargin - this.bottomMargin;
        // Landscape (right greater than bottom) uses 15 scaled units and portrait uses 30,
        // replacing the value computeSizes set.
        this.scaleBarWidth = (int) ((right > bottom ? 15.0f : 30.0f) / (20.0f / this.baseFontSize));
    }


    public void updateFrom(final AudioFile audioFile) {
        // A null file leaves every field unchanged.
        if (audioFile == null) {
            return;
        }
        // Rebinds with the stored counters, so only the file data changes; streamSelectable is
        // true when the file does not use the system decoder.
        this.bindItem(audioFile, this.currentIndex, this.totalCount, !audioFile.useSystemDecoder,
                this.pageIndex, this.pageCount);
    }

    public void bindItem(final AudioFile audioFile, final int currentIndex, final int totalCount,
                         final boolean streamSelectable, final int pageIndex, final int pageCount) {

        this.shadowCopyShown = audioFile.isReady;
        this.streamSelectable = streamSelectable;
        // Copies the MainActivity static showAlbumInfo as it stands.
        this.noAlbumInfoShown = MainActivity.showAlbumInfo;
        this.isVideo = audioFile.isVideo;

        this.path = audioFile.path;
        if (TextUtils.isEmpty(this.path)) {
            this.fileName = "";
            this.folderName = "";
        } else {
            // fileName is the text after the last slash and folderName is the parent directory
            // with its trailing slash; for example, "/music/rock/song.mp3" gives "song.mp3" and
            // "rock/". A path with no slash gives the whole path as fileName and an empty
            // folderName.
            int nameOffset = this.path.lastIndexOf("/");
            this.fileName = this.path.substring(nameOffset + 1);
            final int parentOffset = this.path.lastIndexOf("/", nameOffset - 1);
            this.folderName = this.path.substring(parentOffset + 1, nameOffset + 1);
        }
        this.tagAlbum = audioFile.album;
        this.tagTitle = audioFile.title;
        this.tagArtist = audioFile.artist;
        this.tagTrack = audioFile.cdTrackNumber;
        this.albumArt = audioFile.albumArt;
        // With extra text, only overrideText and errorIcon update. Format, rates, counters and
        // scroll keep their previous values.
        this.overridden = !TextUtils.isEmpty(audioFile.extra);
        if (this.overridden) {
            this.overrideText = audioFile.extra;
            this.errorIcon = audioFile.errorIcon;
        } else {
            // Upper-casing with the English locale keeps the wavLabel comparison below independent
            // of the device locale.
            final String extension = MainActivity.fileNames.getExtension(this.path).toUpperCase(Locale.ENGLISH);
            final String subtitle = audioFile.subtitle;
            this.secondaryText = audioFile.codecName;
            // displayText changes only when the file has a subtitle; otherwise the previous value
            // stays.
            if (!TextUtils.isEmpty(subtitle)) {
                this.displayText = extension;
                // A cancelled file shows riffLabel, prefixed by shadowCopyTitle when
                // shadowCopyShown is set. Otherwise the codec name is used with the
                // audioLabel-plus-slash prefix removed, falling back to the extension, and "(G)"
                // is added when isGoogleCodec is set.
                if (audioFile.cancelled) {
                    this.displayText = (this.shadowCopyShown ? (this.shadowCopyTitle + " - " + this.riffLabel) : this.riffLabel);
                } else {
                    if (!TextUtils.isEmpty(this.secondaryText)) {
                        this.displayText = this.secondaryText.replace(this.audioLabel.concat("/"), "");
                    }
                    if (audioFile.isGoogleCodec) {
                        this.displayText = this.displayText + "(G)";
                    }
                }
            }
            this.duration = (float) audioFile.durationSeconds;
            this.startTime = (float) audioFile.startTime;
            this.endTime = (float) audioFile.endTime;
            this.sampleRate = audioFile.sampleRate;
            if ((this.bitDepth = audioFile.bitWidth) == 0) {
                this.bitDepth = 16;
            }
            // The bitrate is zeroed when the extension equals wavLabel, so no Kbps figure is drawn
            // for those files.
            this.bitrate = (extension.contentEquals(this.wavLabel) ? 0 : audioFile.bitRate);
            this.currentIndex = currentIndex;
            this.totalCount = totalCount;
            this.pageIndex = pageIndex;
            this.pageCount = pageCount;
            // Each binding without override text resets the frequency range to fit the new sample
            // rate.
            this.resetScroll();
        }
        // SpectrumColors statics return to their defaults when there is no path or when override
        // text is shown.
        if (TextUtils.isEmpty(this.path) || this.overridden) {
            SpectrumColors.maxDb = 0;
            SpectrumColors.dbStep = 12;
        }
    }

    public void computeSizes() {
        // For example, baseFontSize 40 doubles each value, giving leftMargin 192, topMargin 240 and
        // rightMargin 200.
        this.leftMargin = (int) (96.0f / (20.0f / this.baseFontSize));
        this.topMargin = (int) (120.0f / (20.0f / this.baseFontSize));
        final int barHeight = (int) (30.0f / (20.0f / this.baseFontSize));
        this.scaleBarWidth = barHeight;
        this.dbLabelOffset = barHeight;
        this.rightMargin = (int) (100.0f / (20.0f / this.baseFontSize));
        this.bottomMargin = (int) (65.0f / (20.0f / this.baseFontSize));
        this.gap = (int) (15.0f / (20.0f / this.baseFontSize));
        this.smallGap = (int) (10.0f / (20.0f / this.baseFontSize));
        // The text baselines sit the font size plus 8 or 16 scaled units down; at font size 20
        // that is 28 and 36.
        this.firstLineY = (int) (this.baseFontSize + 8.0f / (20.0f / this.baseFontSize));
        this.secondLineY = (int) (this.baseFontSize + 16.0f / (20.0f / this.baseFontSize));
        this.titleOffsetY = (int) (55.0f / (20.0f / this.baseFontSize));
        this.textPadding = (int) (16.0f / (20.0f / this.baseFontSize));
        // After the first layoutRects call, the rectangles are rebuilt with the new sizes.
        if (this.frameRect != null) {
            this.layoutRects(frameLeft, frameTop, frameWidth, frameHeight);
        }
    }
}
