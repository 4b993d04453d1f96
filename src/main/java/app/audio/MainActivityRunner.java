/*
 * Runnable that asks the MainActivity behind drawer.context to open the next file; the cast
 * requires drawer.context to be that activity.
 */
package app.audio;

import com.brinetec.aspectpro.Drawer;
import com.brinetec.aspectpro.MainActivity;

public class MainActivityRunner implements Runnable {

    public final Drawer drawer;

    public MainActivityRunner(Drawer drawer){
        this.drawer = drawer;
    }

    @Override
    public void run() {

        ((MainActivity) drawer.context).openNextFile();
    }
}
