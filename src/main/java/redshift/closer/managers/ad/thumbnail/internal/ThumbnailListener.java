/*
 * Receives the outcome of one thumbnail attempt: true once an ad has loaded, false on an ad error.
 */
package redshift.closer.managers.ad.thumbnail.internal;

public interface ThumbnailListener {

    void onThumbnailFinished(boolean success);
}
