/*
 * Callback that receives a range's new lower and upper values.
 */
package lt.alberel.messenger.utils.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarChangeListener {
    void valueChanged(Number minValue, Number maxValue);
}
