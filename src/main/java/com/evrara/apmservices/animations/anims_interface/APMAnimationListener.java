package com.evrara.apmservices.animations.anims_interface;

/**
 * Called when an animation of APMAnimationsUtils has ended (also after a cancel).
 */
public interface APMAnimationListener {
    void onAnimationEnd();
}
