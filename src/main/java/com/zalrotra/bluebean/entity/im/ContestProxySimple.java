package com.zalrotra.bluebean.entity.im;

import java.io.Serializable;

/**
 * A contest attached to a Message. Nothing in the app reads its contents yet, so it declares no
 * fields.
 */
public class ContestProxySimple implements Serializable {

    public ContestProxySimple() {
    }
}
