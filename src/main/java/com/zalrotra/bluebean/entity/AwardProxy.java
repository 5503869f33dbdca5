package com.zalrotra.bluebean.entity;

import java.io.Serializable;

/**
 * An award of a promotion (PromotionProxy.awardProxies).
 */
public class AwardProxy implements Serializable {
}
