package pl.ixvovik.mobile.coopertest.comparators;

import java.util.Comparator;

import pl.ixvovik.mobile.coopertest.dao.Approach;

/**
 * Orders approaches by distance, shortest first. A null distance throws when compared or unboxed.
 */
public class ApproachDistanceComparator implements Comparator<Approach> {
    @Override
    public int compare(Approach item1, Approach item2) {
        return item1.getDistance().compareTo(item2.getDistance());
    }
}
