/*
 * Configures a Taboola widget for an article page by chaining setters for publisher, mode,
 * placement, page URL, page type and target type; no fetch call is made here.
 */
package redshift.closer.managers;

import com.taboola.android.TaboolaWidget;

/**
 * Manager to handle Taboola SDK
 */
public class TaboolaManager {
    public static void load(TaboolaWidget taboolaWidget, String url, String idSite, String placementName) {
        taboolaWidget
        .setPublisher("YOUR_TABOOLA_PUBLISHER_ID") // add your publisher name
        .setMode(idSite)
        .setPlacement(placementName)
        .setPageUrl(url)
        .setPageType("article")
        .setTargetType("mix");
    }

}
