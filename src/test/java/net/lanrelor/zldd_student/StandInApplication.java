package net.lanrelor.zldd_student;

import backend.Backend;

/**
 * The app as the tests and the start run it: the backend stand-in starts first and the app is
 * pointed at it through the zldd.server property.
 */
public class StandInApplication extends ZlddStudentApplication {

    @Override
    public void onCreate() {
        System.setProperty("zldd.server", Backend.start().url());
        super.onCreate();
    }
}
