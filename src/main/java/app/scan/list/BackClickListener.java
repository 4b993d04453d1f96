/*
 * Click handler that calls onBackPressed on the activity passed to the constructor, and skips the
 * call when that activity is null.
 */
package app.scan.list;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class BackClickListener implements View.OnClickListener {

   @Nullable
   public final AppCompatActivity activity;

   public BackClickListener( @NonNull MediaListFragment fragment, @NonNull AppCompatActivity activity) {
     this.activity = activity;
   }

  @Override
  public void onClick(View view) {
    final AppCompatActivity activity = this.activity;
    if (activity != null) {
      activity.onBackPressed();
    }
  }

}
