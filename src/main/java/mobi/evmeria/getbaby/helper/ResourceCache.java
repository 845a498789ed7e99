package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.content.res.Resources;

public class ResourceCache {
    private static Resources resources;
    /**
     * Caches the application's Resources in a static field on the first call; later calls return
     * that instance and ignore their context.
     */
    public static Resources getAppResources(Context context) {
        if (resources == null) {
            resources = context.getApplicationContext().getResources();
        }
        return resources;
    }
}
