package net.lanrelor.zldd_student;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): starts the backend stand-in, runs the app under Robolectric from its
 * launcher activity, prints the activity it reaches and saves that screen as target/start.png. Not
 * a test: `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = StandInApplication.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity screen = AppDriver.launch();
        File png = new File("target/start.png");
        AppDriver.screenshot(screen, png);
        System.out.println("Reached " + screen.getClass().getName() + ", screen saved as " + png.getPath());
    }
}
