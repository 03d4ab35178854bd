/*
 * Ad networks that a provider list can name; the ad views branch on these values.
 */
package redshift.closer.managers.ad;

public enum AdProvider {
	GOOGLE_AD,
	OGURY,
	TEADS
}
