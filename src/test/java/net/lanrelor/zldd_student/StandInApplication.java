package net.lanrelor.zldd_student;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.support.v4.content.FileProvider;

import backend.Backend;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The app as the tests and the start run it: the backend stand-in starts first and the app is
 * pointed at it through the zldd.server property.
 */
public class StandInApplication extends ZlddStudentApplication {

    @Override
    public void onCreate() {
        System.setProperty("zldd.server", Backend.start().url());
        try {
            // Each test has folders of its own, which FileProvider's static cache would keep from the first.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
            // The manifest's content providers start before the application, as on a device (Robolectric leaves them out).
            for (ProviderInfo provider : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
