/*
 * A RichTag subtype whose toString puts a "CareerTag:" line before RichTag's own text.
 */
package com.zalrotra.bluebean.entity.richcard;

import java.io.Serializable;

public class CareerTag extends RichTag implements Serializable {
    @Override
    public String toString() {
        return "CareerTag: \n" + super.toString();
    }
}
