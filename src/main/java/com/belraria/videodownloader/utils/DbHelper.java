/*
 * Opens the app's SQLite database named base through xUtils and keeps it in a static DbManager
 * that every helper here uses. initDb must run before the other methods. It applies one-time
 * schema steps, skipping each one whose key is already set in the db_init shared preferences and
 * recording the key with setInited once the step has run. A table is created by saving and then
 * deleting a throwaway entity, and new columns are added with ALTER TABLE. getList and
 * isTableExist read data, and save writes single entities.
 */
package com.belraria.videodownloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belraria.videodownloader.MyApplication;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.AccountModel;
import com.belraria.videodownloader.vo.ArticleLockShowedModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.ResolveFailModel;
import com.belraria.videodownloader.vo.SystemParamModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.DbManager;
import org.xutils.db.Selector;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.List;

public class DbHelper {

    /**
     * Null until initDb succeeds; if opening fails, the error is only printed.
     */
    public static DbManager db;

    public static void initDb() {

        DbManager.DaoConfig cfg = new DbManager.DaoConfig().setDbName("base");

        try {
            db = x.getDb(cfg);
        } catch (DbException ex) {
            ex.printStackTrace();
        }


        // one-time schema migrations, each guarded by a flag in shared preferences
        if (!isInited("202009041011")) {
            // Saving an entity lets the library create its mapped table. This system parameter row
            // is kept, unlike the rows saved in the later steps.
            SystemParamModel systemParamModel = new SystemParamModel();
            save(systemParamModel);

            VideoHistoryModel videoHistoryModel = new VideoHistoryModel();
            // A throwaway row with a fixed id is saved and then deleted.
            videoHistoryModel.history_id = "1111";
            save(videoHistoryModel);
            try {
                db.delete(videoHistoryModel);
            } catch (DbException ex) {
                ex.printStackTrace();
            }

            setInited("202009041011");
        }

        if (!isInited("202010210101")) {
            ResolveFailModel resolveFailModel = new ResolveFailModel();
            resolveFailModel.fail_id = "111";
            save(resolveFailModel);
            try {
                db.delete(resolveFailModel);
            } catch (DbException ex) {
                ex.printStackTrace();
            }


            try {
                // This sits in a flagged step because SQLite rejects adding a column that already
                // exists. If the statement fails, the error is printed and the flag is still set.
                db.execNonQuery("alter table td_video_history add column media_tags text");
            } catch (DbException ex) {
                ex.printStackTrace();
            }

            setInited("202010210101");
        }

        if (!isInited("20210207")) {
            ArticleModel articleModel = new ArticleModel();
            articleModel.article_id = "111";
            save(articleModel);
            try {
                db.delete(articleModel);
            } catch (DbException ex) {
                ex.printStackTrace();
            }


            setInited("20210207");
        }
        if (!isInited("20210320")) {
            ArticleLockShowedModel articleModel = new ArticleLockShowedModel();
            articleModel.article_id = "111";
            save(articleModel);
            try {
                db.delete(articleModel);
            } catch (DbException ex) {
                ex.printStackTrace();
            }


            setInited("20210320");
        }
        if (!isInited("20210622")) {
            try {
                db.execNonQuery("alter table td_video_history add column is_private integer");
            } catch (DbException ex) {
                ex.printStackTrace();
            }

            setInited("20210622");
        }
        // Guarded by an actual table check rather than a flag, so it repeats on any launch where
        // td_account is missing.
        if (!isTableExist("td_account")) {
            AccountModel accountModel = new AccountModel();
            accountModel.account_id = 1;
            save(accountModel);
            try {
                db.delete(accountModel);
            } catch (DbException ex) {
                ex.printStackTrace();
            }

        }
    }

    public static void save(Object entity) {
        try {
            db.save(entity);
        } catch (DbException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * order is passed to orderBy as its descending flag, so true sorts in descending order.
     * Returns null on a database error, so callers must handle null.
     */
    public static List<?> getList(Class<?> cls,  String columnName, boolean order) {
        try {
            Selector selector = db.selector(cls);

            selector.orderBy(columnName, order);

            List<?> entities = selector.findAll();
            return entities;
        } catch (DbException ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static boolean isInited(String key) {
        // Flags share the "db_init" file with setInited.
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("db_init", Context.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }

    public static boolean isTableExist(String tableName) {
        // Counts matching rows in sqlite_master, giving 1 when the table exists and 0 otherwise.
        // For example, isTableExist("td_account") is false until the account step in initDb has
        // run.
        String sql = String.format("select count(*) from sqlite_master where type = 'table' and name = '%s'", tableName);
        DbViewModel dbVM = DbViewModel.sharedInstance();
        int count = dbVM.getSingleIntValue(sql);
        return count > 0;
    }

    public static void setInited(String key) {
        SharedPreferences pref = MyApplication.getContext().getSharedPreferences("db_init", Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is stored before initDb moves on.
        pref.edit().putBoolean(key, true).commit();
    }
}
