// Stand-in for the LeCloud player SDK (com.lecloud), which no registry serves: hears taps on the player skin (0 full screen, 1 half screen).
package com.lecloud.skin;

public interface OnClickCallback {
    void onClick(int piece);
}
