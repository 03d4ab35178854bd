package com.evrara.apmservices.utils;

/**
 * Process-wide holder of two flags and the active state derived from them.
 */
public class ModeFlags {
    private static ModeFlags instance;

    private boolean active;
    private boolean secondaryFlag;
    private boolean debugMode;

    public static ModeFlags getInstance() {
        if (instance == null) {
            instance = new ModeFlags();
        }

        return instance;
    }

    // In sandbox either flag activates, otherwise only the secondary one does
    private void updateActive() {
        // Example: debug mode true and secondary false gives active true in sandbox and false
        // otherwise. Sandbox is read only when a flag is set.
        active = (ApmUtils.isSandbox()) ? debugMode || secondaryFlag : secondaryFlag;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        updateActive();
    }

    /**
     * This clears active directly rather than through updateActive.
     */
    public void reset() {
        active = false;
        secondaryFlag = false;
        debugMode = false;
    }

    public void setSecondaryFlag(boolean secondaryFlag) {
        this.secondaryFlag = secondaryFlag;
        updateActive();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isDebugMode() {
        return debugMode;
    }
}
