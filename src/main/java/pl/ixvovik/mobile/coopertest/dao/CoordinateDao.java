/*
 * Maps Coordinate entities to the COORDINATE table and answers the lookup of one approach's
 * coordinates. Inserts and updates go through bindValues and loads go through readEntity, both in
 * the column order of Properties. Latitude and longitude are NOT NULL and always bound, while id,
 * date and approachId may be NULL. _queryApproach_CoordinateList builds one shared query on first
 * use, then runs a per-thread copy of it with the approach id as its parameter.
 */
package pl.ixvovik.mobile.coopertest.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

/**
 * DAO for table COORDINATE.
 */
public class CoordinateDao extends AbstractDao<Coordinate, Long> {

    public static final String TABLENAME = "COORDINATE";

    /**
     * Properties of entity Coordinate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive double type, unlike the boxed types of the other properties, because these two
         * columns can't hold NULL.
         */
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        public final static Property Date = new Property(3, java.util.Date.class, "date", false, "DATE");
        public final static Property ApproachId = new Property(4, Long.class, "approachId", false, "APPROACH_ID");
    }

    /**
     * Built once and then reused; it is created lazily under the DAO's lock in
     * _queryApproach_CoordinateList.
     */
    private Query<Coordinate> approach_CoordinateListQuery;

    public CoordinateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'COORDINATE' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LATITUDE' REAL NOT NULL ," + // 1: latitude
                "'LONGITUDE' REAL NOT NULL ," + // 2: longitude
                "'DATE' INTEGER," + // 3: date
                "'APPROACH_ID' INTEGER);"); // 4: approachId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COORDINATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Coordinate entity) {
        // Clears the previous entity's values, so the nullable fields left unbound below are
        // written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bound without a null check because the getters return primitives.
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());

        Date date = entity.getDate();
        if (date != null) {
            // Epoch milliseconds, read back into a Date by readEntity.
            stmt.bindLong(4, date.getTime());
        }

        Long approachId = entity.getApproachId();
        if (approachId != null) {
            stmt.bindLong(5, approachId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Coordinate readEntity(Cursor cursor, int offset) {
        Coordinate entity = new Coordinate();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Coordinate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without isNull because createTable declares these columns NOT NULL.
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : new Date(cursor.getLong(offset + 3)));
        entity.setApproachId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Coordinate entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Coordinate entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "coordinateList" to-many relationship of Approach. */
    public List<Coordinate> _queryApproach_CoordinateList(Long approachId) {
        // Locking the DAO means two threads calling at once build the shared query only once.
        synchronized (this) {
            if (approach_CoordinateListQuery == null) {
                QueryBuilder<Coordinate> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, which setParameter replaces with the
                // real approach id on every call.
                queryBuilder.where(Properties.ApproachId.eq(null));
                approach_CoordinateListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy, so setting the parameter here cannot
        // change a query that another thread is running.
        Query<Coordinate> query = approach_CoordinateListQuery.forCurrentThread();
        query.setParameter(0, approachId);
        return query.list();
    }
}
