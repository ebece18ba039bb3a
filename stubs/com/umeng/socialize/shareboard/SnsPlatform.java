// Stand-in for the Umeng Share SDK (com.umeng.socialize), which no registry serves: the board button that was tapped.
package com.umeng.socialize.shareboard;

/**
 * This class is empty here; the Umeng class carries the button's platform, name and icon.
 */
public class SnsPlatform {
}
