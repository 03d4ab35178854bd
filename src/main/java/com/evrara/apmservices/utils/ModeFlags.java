package com.evrara.apmservices.utils;

/**
 * Process-wide holder of two flags and the active state derived from them.
 */
public class ModeFlags {
    private static ModeFlags instance;

    private boolean active;
    private boolean secondaryFlag;
    private boolean primaryFlag;

    public static ModeFlags getInstance() {
        if (instance == null) {
            instance = new ModeFlags();
        }

        return instance;
    }

    // In sandbox either flag activates, otherwise only the secondary one does
    private void updateActive() {
        // Example: primary true and secondary false gives active true in sandbox and false
        // otherwise. Sandbox is read only when a flag is set.
        active = (ApmUtils.isSandbox()) ? primaryFlag || secondaryFlag : secondaryFlag;
    }

    public void setPrimaryFlag(boolean primaryFlag) {
        this.primaryFlag = primaryFlag;
        updateActive();
    }

    /**
     * This clears active directly rather than through updateActive.
     */
    public void reset() {
        active = false;
        secondaryFlag = false;
        primaryFlag = false;
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
        updateActive();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isPrimaryFlag() {
        return primaryFlag;
    }
}
