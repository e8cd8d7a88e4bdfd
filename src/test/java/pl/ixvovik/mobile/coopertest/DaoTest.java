/*
 * Round-trips Approach rows and their Coordinate children through the DAO session: insertion,
 * reload, two query shapes, update and delete.
 */
package pl.ixvovik.mobile.coopertest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Date;

import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.dao.Coordinate;

public class DaoTest extends AppTestBase {

    @Test
    public void approachWithCoordinatesIsSavedQueriedUpdatedAndDeleted() {
        ApproachDao dao = session().getApproachDao();
        Approach older = new Approach(null, 2000f, new Date(1000000L), null, 5.0, "01d", true);
        Approach newest = new Approach(null, 2400f, new Date(2000000L), null, null, null, true);
        Approach unfinished = new Approach(null, 900f, new Date(3000000L), null, null, null, false);
        dao.insert(older);
        dao.insert(newest);
        dao.insert(unfinished);
        // Two coordinates point at the newest approach by the id that the insert above set on the
        // entity.
        for (double latitude : new double[]{52.1, 52.2}) {
            session().getCoordinateDao().insert(new Coordinate(null, latitude, 21.0, new Date(), newest.getId()));
        }

        // detach removes the entity from the session, so load has to build a new object from the
        // stored row, as assertNotSame confirms.
        dao.detach(newest);
        Approach loaded = dao.load(newest.getId());
        assertNotSame(newest, loaded);
        assertEquals(2400f, loaded.getDistance(), 0f);
        assertEquals(new Date(2000000L), loaded.getStartDate());
        assertEquals(2, loaded.getCoordinateList().size());
        assertEquals(52.2, loaded.getLatitudeArray()[1], 0);

        // EventFragment's query: the newest finished approach.
        Approach latest = dao.queryBuilder().where(ApproachDao.Properties.IsFinished.eq(true))
                .orderDesc(ApproachDao.Properties.StartDate).limit(1).unique();
        // Of the finished rows, dated 1000000 and 2000000, the later one wins; the unfinished row
        // dated 3000000 is excluded, and the temperature query counts the two rows other than the
        // one built with 5.0.
        assertEquals(loaded.getId(), latest.getId());
        // CooperTest's query: approaches still without weather.
        assertEquals(2, dao.queryBuilder().where(ApproachDao.Properties.Temperature.isNull()).list().size());

        // Updating and then detaching again proves the temperature reached storage rather than
        // only the cached object.
        loaded.setTemperature(12.5);
        loaded.update();
        dao.detach(loaded);
        assertEquals(12.5, dao.load(newest.getId()).getTemperature(), 0);

        // Deleting the newest approach leaves the other two counted.
        dao.load(newest.getId()).delete();
        assertNull(dao.load(newest.getId()));
        assertEquals(2, dao.count());
    }
}
