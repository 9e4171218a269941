/*
 * Keeps the five smallest distances added so far, sorted nearest first, for CityLookup to choose
 * among. add fills a free slot or, once all five are used, overwrites the last and farthest slot
 * when the new value is smaller, then bubbleUp moves it forward into place.
 */
package com.sn.lib.location.util.tqt;

public class NearestTracker {

    static class Candidate {

        Candidate(double distance, double[] coordinate) {
            this.distance = distance;
            this.coords = coordinate;
        }

        double distance;
        double[] coords;
    }

    private Candidate[] candidates = new Candidate[5];
    private int count = 0;

    public Candidate[] entries() {
        return candidates;
    }

    /**
     * Example: adding 4, 1, 9 gives [1, 4, 9, null, null]; entries returns this live array, nulls
     * included.
     */
    public void add(double distance, double[] coord) {
        if (count < 5) {
            candidates[count++] = new Candidate(distance, coord);
        } else {
            Candidate lastCandidate = candidates[count - 1];
            if (lastCandidate.distance > distance) {
                lastCandidate.distance = distance;
                lastCandidate.coords = coord;
            }
        }
        bubbleUp();
    }

    /**
     * One backward pass suffices because only the last slot can be out of order; an equal distance
     * stops the pass, so the earlier entry stays ahead.
     */
    private void bubbleUp() {
        for (int i = count - 1; i > 0; i--) {
            if (candidates[i].distance < candidates[i - 1].distance) {
                Candidate temp = candidates[i];
                candidates[i] = candidates[i - 1];
                candidates[i - 1] = temp;
            } else {
                break;
            }
        }
    }
}
