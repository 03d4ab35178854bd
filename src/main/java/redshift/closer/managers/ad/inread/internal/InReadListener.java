/*
 * Reports the end of an in-read ad attempt and whether it succeeded.
 */
package redshift.closer.managers.ad.inread.internal;

public interface InReadListener {
    void onInReadFinished(boolean success);
}
