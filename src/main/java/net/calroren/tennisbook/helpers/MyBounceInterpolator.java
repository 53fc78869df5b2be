/*
 * Animation interpolator that overshoots and oscillates with decaying swings toward 1.
 */
package net.calroren.tennisbook.helpers;

import android.view.animation.Interpolator;

/**
 * Animation class
 */
public class MyBounceInterpolator implements Interpolator {

    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.mAmplitude = amplitude;
        this.mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float input) {
        // Computes 1 - e^(-t/amplitude)·cos(frequency·t); t=0 gives 0, and with amplitude 1 and
        // frequency 10, t=1 gives 1 - 0.368·cos(10) ≈ 1.31.
        return (float) (-1 * Math.pow(Math.E, -input/ mAmplitude) *
                Math.cos(mFrequency * input) + 1);
    }
}
