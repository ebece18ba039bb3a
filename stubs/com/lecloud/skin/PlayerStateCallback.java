// Stand-in for the LeCloud player SDK (com.lecloud), which no registry serves: hears player states (2 play, 3 pause, 7 resume, 6 stop, -1 error).
package com.lecloud.skin;

public interface PlayerStateCallback {
    void onStateChange(int state, Object... obj);
}
