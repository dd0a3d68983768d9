/*
 * Receives exposure counts and the position recorded by CardModel.reportExposure.
 */
package com.taldatec.cardx.stat;

public interface CardStatInfo {
    public void recordExposure();

    public void setPosition(int position);
    
    public int getExposureCount();
}
