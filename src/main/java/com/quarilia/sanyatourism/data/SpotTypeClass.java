/*
 * Pairs a spot type code with a spot count and sorts in descending order of that count.
 */
package com.quarilia.sanyatourism.data;

public class SpotTypeClass implements Comparable<SpotTypeClass> {

    /**
     * Defaults to -1 when the no-argument constructor is used.
     */
    private int spotType = -1;
    private int spotNumber = 0;

    public SpotTypeClass() {
    }

    public SpotTypeClass(int mSpotType,int mSpotNumber) {
        spotType=mSpotType;
        spotNumber=mSpotNumber;
    }

    public int getSpotType() {
        return spotType;
    }

    public void setSpotType(int spotType) {
        this.spotType = spotType;
    }

    public int getSpotNumber() {
        return spotNumber;
    }

    public void setSpotNumber(int spotNumber) {
        this.spotNumber = spotNumber;
    }


    @Override
    public int compareTo(SpotTypeClass s){
        // Returns 1 when this count is smaller, so a count of 5 sorts before 3; equal counts
        // compare as 0.
        return ((spotNumber < s.getSpotNumber()) ? 1 : ((spotNumber == s.getSpotNumber()) ? 0 : -1));

    }
}
