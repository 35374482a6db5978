// Stand-in for crystalrangeseekbar's com.crystal.crystalrangeseekbar.interfaces listener of the
// same name (the library is not served): hears both thumbs of CrystalRangeSeekbar when a drag ends.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
