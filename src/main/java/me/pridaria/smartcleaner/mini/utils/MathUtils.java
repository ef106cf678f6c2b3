/*
 * Maps a value linearly from one range onto another without clamping: 5 in 0..10 onto 100..200
 * gives 150.
 */
package me.pridaria.smartcleaner.mini.utils;

public class MathUtils {
    public static double mapRange(double value,
                                  double inputStart, double inputEnd,
                                  double outputStart, double outputEnd) {

        return (value - inputStart) / (inputEnd - inputStart) * (outputEnd - outputStart) + outputStart;
    }
}
