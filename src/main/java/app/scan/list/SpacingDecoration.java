/*
 * Item decoration that gives every grid cell the same insets: spacingSmall on the left and right,
 * and spacing above and below.
 */
package app.scan.list;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
  public final int spacing;
  public final int spacingSmall;

  public SpacingDecoration(int spacing, int spacingSmall) {
    this.spacing = spacing;
    this.spacingSmall = spacingSmall;
  }

  @Override
  public void getItemOffsets(
    @NonNull Rect outRect
  , @NonNull View view
  , @NonNull RecyclerView parent
  , @NonNull RecyclerView.State state
  ) {
    // Insets add up between neighbours, so with a spacing of 8 pixels two stacked cells sit 16
    // pixels apart.
    outRect.left = spacingSmall;
    outRect.right = spacingSmall;
    outRect.top = spacing;
    outRect.bottom = spacing;
  }
}
