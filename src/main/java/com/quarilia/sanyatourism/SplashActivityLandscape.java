/*
 * Reuses the startup screen's behaviour unchanged under a landscape-named activity class.
 */
package com.quarilia.sanyatourism;

public class SplashActivityLandscape extends SplashActivity {

}
