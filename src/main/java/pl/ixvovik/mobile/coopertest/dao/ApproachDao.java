/*
 * Maps Approach entities to the APPROACH table for greenDAO: a run with its distance, start time,
 * place name, temperature, weather code and finished flag. DaoMaster calls createTable and
 * dropTable. The framework calls bindValues on insert and update and readEntity on load, and both
 * must follow the column order of Properties. Every column except the key may be NULL, Dates are
 * stored as epoch milliseconds and Booleans as 1 or 0. Each entity attached through this DAO is
 * given the session by attachEntity.
 */
package pl.ixvovik.mobile.coopertest.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/**
 * DAO for table APPROACH.
 */
public class ApproachDao extends AbstractDao<Approach, Long> {

    public static final String TABLENAME = "APPROACH";

    /**
     * Properties of entity Approach.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 are the cursor offsets used in readEntity, and bindValues uses the same
         * order one-based. A new column therefore needs a matching change here, in both of those
         * methods and in createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Distance = new Property(1, Float.class, "distance", false, "DISTANCE");
        public final static Property StartDate = new Property(2, Date.class, "startDate", false, "START_DATE");
        public final static Property LocationName = new Property(3, String.class, "locationName", false, "LOCATION_NAME");
        public final static Property Temperature = new Property(4, Double.class, "temperature", false, "TEMPERATURE");
        public final static Property WeatherCode = new Property(5, String.class, "weatherCode", false, "WEATHER_CODE");
        public final static Property IsFinished = new Property(6, Boolean.class, "isFinished", false, "IS_FINISHED");
    }

    /**
     * Session this DAO belongs to, handed to every entity it attaches.
     */
    private DaoSession daoSession;

    public ApproachDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'APPROACH' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'DISTANCE' REAL," + // 1: distance
                "'START_DATE' INTEGER," + // 2: startDate
                "'LOCATION_NAME' TEXT," + // 3: locationName
                "'TEMPERATURE' REAL," + // 4: temperature
                "'WEATHER_CODE' TEXT," + // 5: weatherCode
                "'IS_FINISHED' INTEGER);"); // 6: isFinished
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPROACH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Approach entity) {
        // Clears the values left from the previous entity, so a null field below stays unbound and
        // is written as NULL instead of inheriting an old value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the key unbound, letting SQLite assign the next AUTOINCREMENT
            // value.
            stmt.bindLong(1, id);
        }

        Float distance = entity.getDistance();
        if (distance != null) {
            stmt.bindDouble(2, distance);
        }

        Date startDate = entity.getStartDate();
        if (startDate != null) {
            // Stored as milliseconds since the epoch; readEntity turns the number back into a
            // Date.
            stmt.bindLong(3, startDate.getTime());
        }

        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(4, locationName);
        }

        Double temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindDouble(5, temperature);
        }

        String weatherCode = entity.getWeatherCode();
        if (weatherCode != null) {
            stmt.bindString(6, weatherCode);
        }

        Boolean isFinished = entity.getIsFinished();
        if (isFinished != null) {
            // true is stored as 1 and false as 0; readEntity treats any nonzero value as true.
            stmt.bindLong(7, isFinished ? 1l : 0l);
        }
    }

    @Override
    protected void attachEntity(Approach entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of this entity's first column in the cursor. It is nonzero when
        // columns of another table come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Approach readEntity(Cursor cursor, int offset) {
        Approach entity = new Approach();
        readEntity(cursor, entity, offset);
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Approach entity, int offset) {
        // Each column is checked with isNull first, so a NULL column becomes a null object rather
        // than a primitive value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDistance(cursor.isNull(offset + 1) ? null : cursor.getFloat(offset + 1));
        entity.setStartDate(cursor.isNull(offset + 2) ? null : new Date(cursor.getLong(offset + 2)));
        entity.setLocationName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemperature(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setWeatherCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIsFinished(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Approach entity, long rowId) {
        // Copies the row id that SQLite assigned into the entity, so an inserted Approach knows
        // its key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Approach entity) {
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
}
