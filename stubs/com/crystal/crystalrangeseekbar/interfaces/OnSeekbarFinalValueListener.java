// Stand-in for crystalrangeseekbar's com.crystal.crystalrangeseekbar.interfaces listener of the
// same name (the library is not served): hears CrystalSeekbar's thumb when a drag ends.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnSeekbarFinalValueListener {
    void finalValue(Number value);
}
