/*
 * Converts degrees to radians as a float, for example 90 to about 1.5708.
 */
package com.galvara.writedance_core.BookView;

/**
 * Constants and conversions shared by the reader's views.
 */
public class K {

    public static float DEGREES_TO_RADIANS(float degrees) {
        return (float) (degrees * Math.PI / 180.0);
    }
}
