/*
 * One Robolectric test builds MainActivity with no file in its intent and lets Launch.settle
 * finish its start. It then checks that the drawer and viewer point at each other and that the
 * activity's button fields are the very views in its layout.
 */
package com.brinetec.aspectpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: MainActivity comes up with its bound views joined. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void mainActivityBindsItsViews() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launch.settle(activity);
        assertSame(activity.drawer, activity.viewer.drawer);
        assertSame(activity.viewer, activity.drawer.viewer);
        assertSame(activity.findViewById(R.id.btn_name), activity.nameButton);
        assertNotNull(activity.findViewById(R.id.btn_play_pause));
        // The skip-forward button and the drawer's zoom-in button are one object.
        assertSame(activity.skipForwardButton, activity.drawer.zoomInButton);
        // With no file given the screen waits, initialized, for one.
        assertEquals(MainActivity.PlayerState.INITIALIZED, MainActivity.state);
    }
}
