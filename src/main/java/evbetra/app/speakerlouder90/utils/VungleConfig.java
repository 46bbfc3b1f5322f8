/*
 * Returns fixed Vungle app, banner and MREC placement id strings through the one settings
 * instance; the private constructor blocks other instances.
 */
package evbetra.app.speakerlouder90.utils;

/**
 * Vungle app and placement ids.
 */
public final class VungleConfig {
    public static final VungleConfig settings = new VungleConfig();

    private VungleConfig() {
    }

    public String getAppId() {
        return "YOUR_VUNGLE_APP_ID";
    }

    public String getBannerPlacementId() {
        return "BANNER_PLACEMENT";
    }

    public String getMrecPlacementId() {
        return "MREC_PLACEMENT";
    }
}
