package pl.ixvovik.mobile.coopertest.comparators;

import java.util.Comparator;

import pl.ixvovik.mobile.coopertest.models.TrainingUnit;

/**
 * Puts favourite training units before non-favourites. When both have the same favourite state, it
 * falls back to TrainingUnit's own compareTo order.
 */
public class TrainingComparator implements Comparator<TrainingUnit> {
    @Override
    public int compare(TrainingUnit item1, TrainingUnit item2) {
        if (item1.isFavorite() && !item2.isFavorite()) {
            return -1;
        } else if (!item1.isFavorite() && item2.isFavorite()) {
            return 1;
        } else {
            return item1.compareTo(item2);
        }
    }
}
