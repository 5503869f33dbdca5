package com.zalrotra.bluebean.utils;

import com.zalrotra.bluebean.R;

/**
 * Default backgrounds picked from an id (user id, card id, position...). The same id always gives
 * the same drawable; any string, even null, gives one.
 */
public class ResourceUtils {

    private static final int[] BACKGROUNDS = new int[]{
            R.drawable.default_richbg_one,
            R.drawable.default_richbg_two,
            R.drawable.default_richbg_three,
            R.drawable.default_richbg_four,
            R.drawable.default_richbg_five
    };

    /** Background drawable behind a default avatar. */
    public static int resourceId(String name) {
        return pick(name);
    }

    /** Background drawable of a rich card header. */
    public static int resource2Id(String name) {
        return pick(name);
    }

    private static int pick(String name) {
        int hash = name == null ? 0 : name.hashCode();
        return BACKGROUNDS[(hash & 0x7fffffff) % BACKGROUNDS.length];
    }
}
