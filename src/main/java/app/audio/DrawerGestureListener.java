/*
 * Turns touch gestures on the drawer into actions. A double tap calls drawer.cycleMode, and a long
 * press places a one-pixel selector and pointer at the touch x, which starts zoomed selection.
 * Later scrolls then move or resize that selector. A fast upward fling covering more than 30% of
 * the frame height schedules a delayed click on the zoom-in button; other flings are passed to
 * drawer.onFling. The listener reads and writes shared flags: scrolling and zoomed on the drawer,
 * and popupMode, selectionMode and state on MainActivity. onScroll acts only while selectionMode
 * is true, which onLongPress sets.
 */
package app.audio;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Button;

import com.brinetec.aspectpro.Drawer;
import com.brinetec.aspectpro.MainActivity;

public class DrawerGestureListener extends GestureDetector.SimpleOnGestureListener {

    public final Drawer drawer;

    public DrawerGestureListener(Drawer d){
        drawer = d;
    }

    /**
     * Returning true reports the double tap as handled.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e1) {
        drawer.cycleMode(true);
        return true;
    }

    /**
     * Returns true for each event inside a double tap, so every one of them is reported as
     * handled.
     */
    @Override
    public boolean onDoubleTapEvent(MotionEvent e1) {
        return true;
    }

    /**
     * Claims every down event, so the detector reports each gesture as handled from its start.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // The maximize check runs only when no selector drag is active; while scrolling, every
        // fling goes straight to drawer.onFling.
        if (!drawer.scrolling) {

            // Vertical distance covered by the whole fling, in pixels, compared below with the
            // frame height.
            float yReach = Math.abs(e2.getY() - e1.getY());

            Rect r = drawer.viewer.getFrame().frameRect;

            int width = r.width();
            int height = r.height();

            // Upward fling that covers more than 30% of the frame height
            boolean maximize =
                    velocityY < 0 &&
                    Math.abs(velocityY) > Math.abs(velocityX) &&
                    yReach / height > 0.3f;


            // For example, a frame 500 high and a fling from y 400 to y 200 with velocityY -1500
            // and velocityX 300 gives 200 / 500 = 0.4, above 0.3, so the fling counts.
            if (maximize){

                Button zoomInButton = drawer.zoomInButton;

                // The click is scheduled only if the button exists and is clickable, but a
                // qualifying fling returns true either way without reaching drawer.onFling.
                if (zoomInButton != null && zoomInButton.isClickable()) {
                    // popupMode is set before the click is posted, so it is already true when the
                    // delayed click runs.
                    MainActivity.popupMode = true;

                    PerformClickTask task = new PerformClickTask(this);

                    // Posting on the main looper runs the click on the UI thread about 100 ms
                    // later, not inside this callback.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(task, 100);

                }
                return true;
            }
        }

        // Every other fling, and any fling while scrolling, is handed to drawer.onFling; this
        // method returns true whatever it answers.
        if (drawer.onFling(e1, e2, velocityX, velocityY)){
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {

        // A long press does nothing unless the state is FINISHED and no zoom or scroll is active,
        // so a second long press cannot add another selector to the overlay.
        if (MainActivity.state != MainActivity.PlayerState.FINISHED || drawer.zoomed
                || drawer.scrolling)
            return;

        int xPos = (int) e.getX();

        int pos = xPos;
        Bitmap[] bitmaps = drawer.bitmaps;
        // Usable width is bitmapCount times 10; for example, 30 bitmaps give 300, so a press at x
        // 320 is ignored.
        int width = drawer.bitmapCount * 10;

        if (bitmaps != null && bitmaps.length > 0 && pos < width) {


            // The overlay is fetched and stored on the drawer before the selector and pointer are
            // added to it.
            drawer.overlay = drawer.getOverlay();

            // Both drawables start one pixel wide at the press x and span the drawer's full
            // height; later scrolls widen the selector from there.
            drawer.leftPointer.setBounds(xPos, 0, xPos + 1, drawer.height);
            drawer.selector.setBounds(xPos, 0, xPos + 1, drawer.height);

            // Alpha 100 out of 255 leaves the selector partly transparent.
            drawer.selector.setAlpha(100);

            drawer.overlay.add(drawer.selector);
            drawer.overlay.add(drawer.leftPointer);


            // These flags enable the zoomed branch of onScroll and selection mode; nothing in this
            // listener clears them.
            drawer.zoomed = true;
            ((MainActivity) drawer.context).selectionMode = true;
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){

        // Outside selection mode, scrolls are consumed and change nothing.
        if (((MainActivity) drawer.context).selectionMode == false) {

            return true;
        }

        // With scrolling set, vertical drags move or resize the selector; otherwise, once zoomed,
        // horizontal drags do. scrolling wins when both flags are set.
        if (drawer.scrolling) {


            Rect selectorRect = drawer.selector.getBounds();

            // GestureDetector's distanceY is the previous y minus the current y, so a positive
            // value means the finger moved up.
            int absY = (int) Math.abs(distanceY);


            // Only a nearly pure upward drag (horizontal step under 10) is handled here. The
            // gesture's start x selects a move of the whole selector (left half) or a shrink of
            // its bottom edge (right half).
            if (distanceY > 0 && Math.abs(distanceX) < 10) {

                if ((int) e1.getX() < drawer.width / 2) {


                    // Moving up keeps the height and clamps the top at 0; for example, top 50,
                    // bottom 150 and a step of 80 give top 0 and bottom 100.
                    int topNewPos = Math.max(selectorRect.top - absY, 0);

                    drawer.placeVertical(drawer.selector, topNewPos, topNewPos + (selectorRect.bottom - selectorRect.top));
                    drawer.placeVertical(drawer.horizontalPointer, topNewPos, topNewPos + 1);
                } else {

                    // The bottom edge never passes the top; for example, top 40, bottom 60 and a
                    // step of 30 give bottom 40, a zero-height selector.
                    int bottomNewPos = selectorRect.bottom - absY;
                    if (bottomNewPos < selectorRect.top) bottomNewPos = selectorRect.top;

                    drawer.placeVertical(drawer.selector, selectorRect.top, bottomNewPos);
                    drawer.placeVertical(drawer.horizontalPointer, selectorRect.top, selectorRect.top + 1);
                }
            } else if (distanceY < 0 && Math.abs(distanceX) < 10) {

                if ((int) e1.getX() < drawer.width / 2) {

                    // The move keeps the height; for example, with drawer height 400, top 300,
                    // bottom 380 and a step of 50, bottom clamps to 400 and top becomes 320.
                    int bottomNewPos = selectorRect.bottom + absY;
                    if (bottomNewPos > drawer.height) bottomNewPos = drawer.height;

                    int topNewPos = selectorRect.top + bottomNewPos - selectorRect.bottom;

                    drawer.placeVertical(drawer.selector, topNewPos, bottomNewPos);
                    // A zero-height selector at the bottom edge puts its top at the drawer height,
                    // so the pointer is pulled up one pixel to stay inside.
                    if (topNewPos == drawer.height) topNewPos--;
                    drawer.placeVertical(drawer.horizontalPointer, topNewPos, topNewPos + 1);


                } else {

                    // On the right half, only the bottom edge grows down, at most to the drawer
                    // height, while the top stays.
                    int bottomNewPos = selectorRect.bottom + absY;
                    if (bottomNewPos > drawer.height) bottomNewPos = drawer.height;

                    drawer.placeVertical(drawer.selector, selectorRect.top, bottomNewPos);
                    drawer.placeVertical(drawer.horizontalPointer, selectorRect.top, selectorRect.top + 1);
                }
            }
        } else if (drawer.zoomed) {

            Rect selectorRect = drawer.selector.getBounds();

            int absX = (int) Math.abs(distanceX);

            // A positive distanceX means the finger moved left. Only nearly pure horizontal drags
            // (vertical step under 10) are handled. The start y selects a move (upper half) or a
            // resize of the right edge (lower half).
            if (distanceX > 0 && Math.abs(distanceY) < 10) {

                if ((int) e1.getY() < drawer.height / 2) {


                    // Moving left keeps the width and clamps the left edge at 0; the left pointer
                    // follows the new left edge.
                    int leftNewPos = Math.max(selectorRect.left - absX, 0);

                    drawer.placeHorizontal(drawer.selector, leftNewPos, leftNewPos +
                            (selectorRect.right - selectorRect.left));

                    drawer.placeHorizontal(drawer.leftPointer, leftNewPos, leftNewPos + 1);

                } else {

                    int rightNewPos = selectorRect.right - absX;

                    // Shrinking the right edge stops at the left edge, so the width never goes
                    // negative.
                    if (rightNewPos < selectorRect.left) rightNewPos = selectorRect.left;

                    drawer.placeHorizontal(drawer.selector, selectorRect.left, rightNewPos);
                }
            }
            else if (distanceX < 0 && Math.abs(distanceY) < 10) {

                if ((int) e1.getY() < drawer.height / 2) {

                    // Moving right is capped at bitmapCount*10 - 2. For example, 30 bitmaps give a
                    // limit of 298, so a selector 40 wide at right 290 moved by 20 ends at left
                    // 258, right 298.
                    int maxPos = drawer.bitmapCount * 10 - 2;

                    int rightNewPos = selectorRect.right + absX;
                    if (rightNewPos >= maxPos) rightNewPos = maxPos;

                    int leftNewPos = rightNewPos - (selectorRect.right - selectorRect.left);

                    drawer.placeHorizontal(drawer.selector, leftNewPos, rightNewPos);
                    // If a zero-width selector sits at the limit, the pointer is pulled back one
                    // pixel.
                    if (leftNewPos == maxPos) leftNewPos--;
                    drawer.placeHorizontal(drawer.leftPointer, leftNewPos, leftNewPos + 1);

                } else {

                    // Resizing to the right uses the full bitmapCount*10 limit, not the limit
                    // minus 2 used for moving.
                    int maxPos = drawer.bitmapCount * 10;

                    int rightNewPos = selectorRect.right + absX;
                    if (rightNewPos >= maxPos) rightNewPos = maxPos;

                    drawer.placeHorizontal(drawer.selector, selectorRect.left, rightNewPos);
                }
            }
        }
        return true;
    }
}
