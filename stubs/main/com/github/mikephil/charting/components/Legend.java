package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart 2.x (that API is not served): only what PhaseMeasurActivity calls.
 */
public class Legend extends ComponentBase {
}
