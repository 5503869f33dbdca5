/*
 * A RichTag subtype whose toString puts a "PersonalTag:" line before RichTag's own text.
 */
package com.zalrotra.bluebean.entity.richcard;

import java.io.Serializable;

public class PersonalTag  extends RichTag implements Serializable {
    @Override
    public String toString() {
        return "PersonalTag: \n" + super.toString();
    }
}
