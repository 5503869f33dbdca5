package com.zalrotra.bluebean.entity.im;

import java.io.Serializable;

/**
 * A task attached to a Message. Nothing in the app reads its contents yet, so it declares no
 * fields.
 */
public class TaskProxyNew implements Serializable {

    public TaskProxyNew() {
    }
}
