package eu.jalvirix.hiengage.beretta;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

import java.util.Arrays;

/**
 * The application Robolectric starts (robolectric.properties): the app declares none of its own, and Robolectric 4.18
 * installs none of the merged manifest's content providers when it starts it (its AndroidTestEnvironment does only
 * when told to, and its runner never tells it). Android installs them before the application's onCreate, highest
 * initOrder first; so does this, so the libraries' own start-up providers (FirebaseInitProvider, ...) run as on a device.
 */
public class DeviceApplication extends Application {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
            // Highest initOrder comes first, so 100 runs before 0. initOrder values are small, so
            // b - a cannot overflow.
            Arrays.sort(providers, (a, b) -> b.initOrder - a.initOrder);
            // Each provider is created with its declared ProviderInfo, including meta-data, as the
            // system passes it.
            for (ProviderInfo info : providers)
                Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(info.name)).create(info);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A declared provider class missing from the test classpath stops the start, so none
            // is skipped silently.
            throw new IllegalStateException(e);
        }
        // The application's own start-up runs after the providers, as on a device.
        super.onCreate();
    }
}
