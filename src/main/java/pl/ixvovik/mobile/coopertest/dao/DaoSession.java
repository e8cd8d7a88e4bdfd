/*
 * Provides one session's ApproachDao and CoordinateDao, both built on the same database and
 * identity scope. The constructor copies each DAO configuration from DaoMaster's map, sets up the
 * requested identity scope on the copy, creates the DAO with this session and registers it under
 * its entity class.
 */
package pl.ixvovik.mobile.coopertest.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig approachDaoConfig;
    private final DaoConfig coordinateDaoConfig;

    private final ApproachDao approachDao;
    private final CoordinateDao coordinateDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope apart from other sessions made from the same
        // map.
        approachDaoConfig = daoConfigMap.get(ApproachDao.class).clone();
        approachDaoConfig.initIdentityScope(type);

        coordinateDaoConfig = daoConfigMap.get(CoordinateDao.class).clone();
        coordinateDaoConfig.initIdentityScope(type);

        approachDao = new ApproachDao(approachDaoConfig, this);
        coordinateDao = new CoordinateDao(coordinateDaoConfig, this);

        registerDao(Approach.class, approachDao);
        registerDao(Coordinate.class, coordinateDao);
    }

    public ApproachDao getApproachDao() {
        return approachDao;
    }

    public CoordinateDao getCoordinateDao() {
        return coordinateDao;
    }
}
