// Stand-in for the Tapsell ad SDK's banner sizes (ir.tapsell.sdk), which no registry we can use
// serves; only the size the app asks for.
package ir.tapsell.sdk.bannerads;

public enum TapsellBannerType {
    BANNER_320x50
}
