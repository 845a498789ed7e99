/*
 * Configures a process-wide native ad loader and supplies the layout it fills. The singleton keeps
 * the application context. For each banner or native load it inflates a fresh NativeAdView from
 * native_ad_small and passes it to the NativeAdManager base class. The base class reads the
 * enabled networks, unit ids, ad order and ad size from the overrides here. When an ad is shown,
 * the view holder posts an IntHolder event on the default EventBus for any subscriber.
 */
package mobi.evmeria.getbaby.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ads.nativeview.NativeAdManager;
import com.ads.nativeview.api.NativeAdViewHolder;
import com.ads.nativeview.config.ConfigCache;
import com.zenlenix.utils.AppUtils;
import com.google.android.gms.ads.AdSize;

import mobi.evmeria.getbaby.R;
import mobi.evmeria.getbaby.model.IntHolder;

import org.greenrobot.eventbus.EventBus;

public class AdManager extends NativeAdManager {
    private static AdManager instance;
    private Context context;

    private AdManager(Context c) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // Activity passed in by a caller.
        this.context = c.getApplicationContext();
    }

    public static AdManager getInstance(Context c) {
        // Created lazily on the first call. Later calls ignore their argument and return the same
        // instance.
        if (instance == null) {
            instance = new AdManager(c);
        }
        return instance;
    }

    public void loadBannerAd() {
        // Each load inflates its own view, so banner and native requests never share view objects.
        loadPrimary(context, new NativeAdView(context));
    }

    public void loadNativeAd() {
        loadSecondary(context, new NativeAdView(context));
    }

    @Override
    public String getAdOrder() {
        // Read from ConfigCache on each call instead of being stored, so the next load uses
        // whatever order the cache holds at that moment.
        return ConfigCache.getInstance(context).getCardAdOrder();
    }

    @Override
    public boolean hasIcon() {
        return false;
    }

    @Override
    public boolean isAdmobExpressEnabled() {
        return true;
    }

    @Override
    public String getAdmobExpressId() {
        return "ADMOB_EXPRESS_UNIT_ID";
    }

    @Override
    public String getAdmobExpressBackupId() {
        return "ADMOB_EXPRESS_BACKUP_UNIT_ID";
    }

    @Override
    public AdSize getAdSize() {
        // Converts the screen width from pixels to density-independent units. For example, a 1080
        // px screen at density 3.0 gives an ad 360 wide and 80 high.
        return new AdSize((int) (AppUtils.getScreenWidth(context) / AppUtils.getDensity(context)), 80);
    }

    @Override
    public boolean isFacebookEnabled() {
        return true;
    }

    @Override
    public String getFacebookPlacementId() {
        return "FACEBOOK_PLACEMENT_ID";
    }

    @Override
    public String getFacebookBackupPlacementId() {
        return "FACEBOOK_BACKUP_PLACEMENT_ID";
    }

    @Override
    public String getAdmobNativeId() {
        return "ADMOB_NATIVE_UNIT_ID";
    }

    @Override
    public String getAdmobNativeBackupId() {
        return "ADMOB_NATIVE_BACKUP_UNIT_ID";
    }

    @Override
    public boolean isAdmobNativeEnabled() {
        return true;
    }

    /**
     * Each getter looks up its view by id in the inflated layout, so the layout must contain these
     * ids. Its root must be a ViewGroup for the cast in getContainer to succeed.
     */
    private class NativeAdView implements NativeAdViewHolder {
        private View adView;

        private NativeAdView(Context context) {
            adView = LayoutInflater.from(context).inflate(R.layout.native_ad_small, null);
        }

        @Override
        public ViewGroup getContainer() {
            return (ViewGroup) adView;
        }

        @Override
        public ViewGroup getMediaContainer() {
            return (ViewGroup) adView.findViewById(R.id.native_layout);
        }

        @Override
        public ImageView getIconView() {
            return (ImageView) adView.findViewById(R.id.native_icon);
        }

        @Override
        public ImageView getCoverImage() {
            return (ImageView) adView.findViewById(R.id.native_cover);
        }

        @Override
        public TextView getTitleView() {
            return (TextView) adView.findViewById(R.id.native_title);
        }

        @Override
        public TextView getBodyView() {
            return (TextView) adView.findViewById(R.id.native_describe);
        }

        @Override
        public TextView getCallToActionView() {
            return (TextView) adView.findViewById(R.id.native_button);
        }

        @Override
        public ViewGroup getAdChoicesContainer() {
            return (ViewGroup) adView.findViewById(R.id.native_ad_choice_layout);
        }

        @Override
        public ViewGroup getExpressLayout() {
            return (ViewGroup) adView.findViewById(R.id.admob_express_layout);
        }

        @Override
        public void onAdShown() {
            // Any subscriber registered for IntHolder on the default bus receives this once an ad
            // has been shown.
            EventBus.getDefault().post(new IntHolder(2));
        }
    }

}
