// Stand-in for crystalrangeseekbar's com.crystal.crystalrangeseekbar.interfaces listener of the
// same name (the library is not served): hears both thumbs of CrystalRangeSeekbar while they move.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
