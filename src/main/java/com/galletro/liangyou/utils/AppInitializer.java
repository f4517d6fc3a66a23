/*
 * A lazily created singleton holding one flag. onEnterBackground sets it, shouldShowAd reads it
 * and markAdShown clears it, so each return from the background gives one ad only if the caller
 * calls markAdShown after showing it.
 */
package com.galletro.liangyou.utils;

/**
 * Holds the one splash-ad chance that a return from the background gives; there is none at the
 * first start.
 */
public class AppInitializer {

    private static AppInitializer instance;

    private boolean adChance = false;

    /**
     * synchronized, so threads racing on first use still get one instance.
     */
    public static synchronized AppInitializer getInstance() {
        if (instance == null) {
            instance = new AppInitializer();
        }
        return instance;
    }

    public void onEnterBackground() {
        adChance = true;
    }

    public boolean shouldShowAd() {
        return adChance;
    }

    public void markAdShown() {
        adChance = false;
    }
}
