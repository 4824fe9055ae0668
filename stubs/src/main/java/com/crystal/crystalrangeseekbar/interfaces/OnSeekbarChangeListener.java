// Stand-in for the crystalrangeseekbar single-value change listener: called with the bar's new value.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarChangeListener {
    void valueChanged(Number value);
}
