/*
 * Holds one gallery entry: a storage path and its selection flag.
 */
package com.zalrotra.bluebean.entity.im;

public class CustomGallery {
    public boolean isSeleted = false;
    public String sdcardPath;
}
