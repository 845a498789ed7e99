/*
 * Decodes drawable resources into Bitmaps and keeps them in a static map of soft references keyed
 * by resource id, so repeated requests reuse a decoded bitmap until the garbage collector or
 * clearCache drops it. getIcon re-decodes on a miss or on a cleared or recycled entry. On any
 * Exception or Error, including an out-of-memory error, it empties the cache through clearCache
 * and then decodes once more.
 */
package mobi.evmeria.getbaby.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;

public class IconCache {
    /**
     * Shared by all callers and all threads, with no locking. SoftReference lets the GC reclaim
     * bitmaps under memory pressure, after which get() returns null.
     */
    private static HashMap<Integer, SoftReference<Bitmap>> cache = new HashMap<>();

    public static Bitmap getIcon(Context context, int resId){
        Bitmap bitmap = null;
        try {
            if(cache == null){
                cache = new HashMap<>();
            }
            SoftReference<Bitmap> softRef = cache.get(resId);
            if(softRef == null){
                bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                cache.put(resId, new SoftReference<>(bitmap));
            } else {
                bitmap = softRef.get();
                // A recycled bitmap can no longer be drawn, so it is treated like a collected one
                // and replaced.
                if(bitmap == null || bitmap.isRecycled()){
                    bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
                    cache.put(resId, new SoftReference<>(bitmap));
                }
            }
        } catch (Exception e){
            Analytics.trackException(context,"IconCache/exception", e, false);
            clearCache();
            e.printStackTrace();
        } catch (Error error){
            clearCache();
            Analytics.trackException(context,"IconCache/error", error, false);
            error.printStackTrace();
        }
        // This retry runs outside the try, so a second failure here propagates to the caller.
        if(bitmap == null){
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            cache.put(resId, new SoftReference<>(bitmap));
        }
        return bitmap;
    }

    /**
     * Recycles every live cached bitmap, including ones already returned to callers, who must not
     * draw them after a clear. The map is emptied only after the loop, which avoids changing it
     * during iteration.
     */
    public static void clearCache(){
        if(cache != null){
            Iterator iter = cache.keySet().iterator();
            while (iter.hasNext()){
                int k = (int) iter.next();
                SoftReference<Bitmap> softRef = cache.get(k);
                Bitmap bitmap = softRef.get();
                if(bitmap != null && !bitmap.isRecycled()){
                    bitmap.recycle();
                }
            }
            cache.clear();
        }
    }
}
