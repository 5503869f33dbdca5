/*
 * Immutable holder for one boolean flag, fixed by the constructor.
 */
package com.zalrotra.bluebean.event;

public class LockFlag {
    private boolean lock;

    public LockFlag(boolean lock) {
        this.lock = lock;
    }

    public boolean isLock() {
        return lock;
    }
}
