/*
 * A callback for a model's new position, identified by the model's hash code.
 */
package com.taldatec.cardx.stat;

public interface PositionListener {
    public void onChanged(int modelHashCode, int newPos);
}
