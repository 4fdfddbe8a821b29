package QMobileEngine;

import java.util.Random;

/**
 * Random integers. One generator serves every instance, so instances made in quick succession
 * still draw different values.
 */
public class Rand {

    private static Random random = new Random();

    /**
     * Returns an int from min to max, both inclusive.
     */
    public int rand(int min, int max) {
        return min + random.nextInt(max - min + 1);
    }
}
