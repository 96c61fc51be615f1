/* The example start (README: mvn -q test -Pexample): runs the game under Robolectric, calls login() on the
 * plug-in's user class and prints the screen that opened. Not one of the tests. */
package com.u8.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExampleStart {
    @Test
    public void start() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Intent permissions = shadowOf(game).getNextStartedActivityForResult().intent;
        System.out.println("Started; on resume opened: " + permissions.getComponent().getClassName());
        game.user.login();
        Intent opened = shadowOf(game).getNextStartedActivity();
        System.out.println("login() opened: " + opened.getComponent().getClassName());
    }
}
