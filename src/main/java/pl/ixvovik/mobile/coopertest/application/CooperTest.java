/*
 * Application class that opens the SQLite database through the generated DaoMaster and keeps one
 * DaoSession for the whole app. It publishes itself as a static context and loads a shared
 * typeface from assets. At startup it sends every approach that still has no temperature to
 * ApproachWeatherUpdater, which is given the approach DAO.
 */
package pl.ixvovik.mobile.coopertest.application;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;

import java.util.List;

import pl.ixvovik.mobile.coopertest.dao.Approach;
import pl.ixvovik.mobile.coopertest.dao.ApproachDao;
import pl.ixvovik.mobile.coopertest.dao.DaoMaster;
import pl.ixvovik.mobile.coopertest.dao.DaoSession;
import pl.ixvovik.mobile.coopertest.services.ApproachWeatherUpdater;

public class CooperTest extends Application {

    private DaoSession daoSession;
    private static CooperTest instance;
    private Typeface typeface;

    @Override
    public void onCreate() {
        super.onCreate();
        // The session must exist before updateWeatherDate queries through it.
        setupDatabase();
        // Set before updateWeatherDate, so approaches loaded there capture a non-null context in
        // their context field. getContext returns null before this line runs.
        instance = this;
        typeface = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
        updateWeatherDate();
    }

    private void updateWeatherDate() {
        ApproachDao approachDao = getDaoSession().getApproachDao();
        // Selects only approaches whose temperature column is still null, meaning weather was
        // never filled in.
        List<Approach> approachList = approachDao.queryBuilder().where(ApproachDao.Properties.Temperature.isNull()).list();
        Approach[] approaches = new Approach[approachList.size()];
        // With no matches, nothing is started; the zero-length array is simply dropped.
        if (!approachList.isEmpty()) {
            approachList.toArray(approaches);
            new ApproachWeatherUpdater(approachDao).execute(approaches);
        }
    }

    private void setupDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "coopertest.db", null);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public static Context getContext() {
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
