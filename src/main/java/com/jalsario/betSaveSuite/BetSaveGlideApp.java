/*
 * Registers the app's Glide module so Glide generates the GlideApp entry point.
 */
package com.jalsario.betSaveSuite;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class BetSaveGlideApp extends AppGlideModule {
}
