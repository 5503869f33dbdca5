// Stand-in for AFinal's Arrays helper (the AFinal library is not served by any registry): a
// fixed-size list backed by the given array.
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {

    @SafeVarargs
    public static <T> List<T> asList(T... array) {
        return java.util.Arrays.asList(array);
    }
}
