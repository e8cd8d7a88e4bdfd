package pl.ixvovik.mobile.coopertest.comparators;

import java.util.Comparator;

import pl.ixvovik.mobile.coopertest.dao.Approach;

/**
 * Orders approaches newest first by comparing item2's start date against item1's. Dates must be
 * non-null.
 */
public class ApproachDateComparator implements Comparator<Approach> {
    @Override
    public int compare(Approach item1, Approach item2) {
        return item2.getStartDate().compareTo(item1.getStartDate());
    }
}
