/*
 * Holds the ad identifiers the ad views read: Ogury keys, Google Ad Manager unit paths and Teads
 * placement numbers, each with a test counterpart. Nothing here chooses between live and test
 * values; the views shown read the live fields directly.
 */
package redshift.closer.managers.ad;

public class AdConstants {
	public class Ogury {
		public static final String AssetKey = "OGY-XXXXXXXXXXXX";
		public static final String AdUnitId = "YOUR_OGURY_AD_UNIT_ID";
		public static final String TestAdUnitId = "YOUR_OGURY_AD_UNIT_ID_test";
	}

	public static class Google {
		public static final String key = "YOUR_NETWORK_CODE";

		public static class AdUnitId {
			/**
			 * Each live unit path is a constant expression built from key, so changing key changes
			 * all five paths, and callers get the combined string inlined at compile time.
			 */
			public static final String Banner = "/"+key+"/closermag-android/banniere-app";
			public static final String Square = "/"+key+"/closermag-android/pave-app";
			public static final String Interstitial = "/"+key+"/closermag-android/interstitielapp";
			public static final String Native = "/"+key+"/closermag-android/nativead-app";
			public static final String Footer = "/"+key+"/closermag-android/footer-app";
		}

		public static class TestAdUnitId {
			public static final String Banner = "/6499/example/banner";
			public static final String Square = "/6499/example/banner";
			public static final String Interstitial = "/6499/example/interstitial";
			public static final String Native = "/6499/example/native";
			public static final String Footer = "/6499/example/banner";
		}
	}

	public class Teads {
		public static final int Pid = 85304;
		public static final int TestPid = 84242;
	}
}
