/*
 * Only enabled consent vendors are given here; Didomi's UserStatus also reports disabled vendors
 * and purposes.
 */
package io.didomi.sdk.models;

import java.util.Collections;
import java.util.Set;

/**
 * Stand-in for Didomi's UserStatus (consent service, not served here): the vendors the user's
 * stored choice enables.
 */
public class UserStatus {
    private final Vendors vendors;

    public UserStatus(Set<String> enabledVendors) {
        vendors = new Vendors(new Ids(enabledVendors));
    }

    public Vendors getVendors() {
        return vendors;
    }

    public static class Vendors {
        private final Ids consent;

        Vendors(Ids consent) {
            this.consent = consent;
        }

        public Ids getConsent() {
            return consent;
        }
    }

    public static class Ids {
        private final Set<String> enabled;

        Ids(Set<String> enabled) {
            this.enabled = Collections.unmodifiableSet(enabled);
        }

        public Set<String> getEnabled() {
            return enabled;
        }
    }
}
