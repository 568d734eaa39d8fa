/*
 * Stores and reads the app's local SQLite data through xUtils: downloaded-video history, locked
 * articles and which of them were shown, name/value system parameters, and saved accounts with
 * cookies. Most methods build a SQL string and pass it, with any bind arguments, to getQueryCursor
 * or to the inherited helpers execNonQuery, findFirst, findAll, saveOrUpdate and limit. The
 * locked-article methods call DbHelper.db directly and print any DbException instead of throwing
 * it. The getSingle* helpers read column 0 of the first row and close the cursor, returning null
 * or -1 when the query fails or finds no row. Callers reach one shared instance through
 * sharedInstance.
 */
package com.belraria.videodownloader.viewmodel;

import android.database.Cursor;
import android.net.Uri;

import com.belraria.videodownloader.utils.DbHelper;
import com.belraria.videodownloader.utils.PackageConfigUtils;
import com.belraria.videodownloader.utils.Utility;
import com.belraria.videodownloader.vo.AccountModel;
import com.belraria.videodownloader.vo.ArticleLockShowedModel;
import com.belraria.videodownloader.vo.ArticleModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.ex.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DbViewModel extends BaseDbViewModel {
    /**
     * Set on the first sharedInstance call and reused after that; being public, it can also be
     * read or replaced directly.
     */
    public static DbViewModel _this;
    /**
     * PN_ constants are param_name keys in td_system_param, read and written through getParamValue
     * and updateSystemParam.
     */
    public static String PN_CLIPBOARD_URL = "clipboardUrl";
    public static String PN_AUTO_CHECKED_LAST_URL = "lastUrl";
    public static String PN_VIDEO_SAVED_PATH = "videoPath";
    public static String PN_SUCCESS_DOWNLOAD_TIMES = "SuccessDownloadTimes";
    public static String PN_HAS_SHOW_RATE_US = "hasShowRateUs";
    public static String PN_PURCHASED_INFO = "purchaseInfo";
    public static String PN_SHOW_DOWNLOAD_SUCCESS_RATE_TIMES = "showRateSuccessTimes";
    public static String PN_PRIVATE_PASSWORD = "privatePassward";

    public static String PN_IS_COOKIE_FAILED_UPLOAD = "cookie_failed_up";

    public static String PN_FIRST_SHOW_ADS_FAIL = "firstShowAds";

    /**
     * These are the only strings updateSystemParam(String, boolean) writes, and
     * getBooleanParamValue treats any stored value other than PV_YES as false.
     */
    public static String PV_YES = "yes";
    public static String PV_NO = "no";
    public static String PN_ADS_LEVEL_OPENAD = "LEVEL_OPENAD";
    public static String PN_ADS_LEVEL_FULLAD = "LEVEL_FULLAD";
    public static String PN_ADS_LEVEL_NATIVE = "LEVEL_NATIVE";
    public static String PN_ADS_LEVEL_LEVEL_NATIVE_EXIT = "LEVEL_NATIVE_EXIT";
    public static String PV_ADS_TYPE_USER_POOR = "USER_POOR";
    public static String PV_ADS_TYPE_USER_RICH = "USER_RICH";

    public static DbViewModel sharedInstance(){
        if (_this == null){
            _this = new DbViewModel();
        }
        return  _this;
    }

    /**
     * Gives -1 rather than 0 if the query fails, because getSingleIntValue uses -1 for no result.
     */
    public int staticVideoHistoryCount() {
        return getSingleIntValue("select count(*) from td_video_history");
    }

    public void delVideoHistory(String history_id){
        String q = "delete from td_video_history where history_id = ?";
        execNonQuery(q, new Object[]{history_id});
    }



    /**
     * "limit 0,1" skips no rows and takes one, so this returns the most recently created entry.
     */
    public VideoHistoryModel queryLastestVideoHistory(){
        return  findFirst("select * from td_video_history order by create_time desc limit 0,1", VideoHistoryModel.class);
    }

    public VideoHistoryModel videoHistoryById(String history_id){
        // The id is inlined as an escaped literal through sqlLiteral rather than passed as a bind
        // argument.
        String q = "select * from td_video_history where history_id=" + sqlLiteral(history_id);
        return findFirst(q, VideoHistoryModel.class);
    }

    public String queryLocalVideoPath(String history_id){
        String q = "select local_file_path from td_video_history where history_id=?";
        return getSingleStringValue(q, new Object[]{history_id});
    }

    public VideoHistoryModel queryDownloadStoriesByUrl(String url){
        String q = "select * from td_video_history where video_url = " + sqlLiteral(url);
        return  findFirst(q, VideoHistoryModel.class);
    }

    /**
     * Doubles each single quote and wraps the result, so O'Brien becomes 'O''Brien'; a null value
     * becomes the text 'null' through String.valueOf, which does not match SQL NULL.
     */
    private static String sqlLiteral(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    public void updateVideoHistory(VideoHistoryModel video)
    {
        saveOrUpdate(video);
    }
    public void updateFinishDownload(String history_id) {
        String q = "update td_video_history set is_download_finished=1 where history_id=?";
        execNonQuery(q, new Object[]{history_id});
    }
    public void updateAudioFinishDownload(String history_id) {
        String q = "update td_video_history set is_audio_download_finished=1 where history_id=?";
        execNonQuery(q, new Object[]{history_id});
    }

    public void updateLocalVideoFile(String file_url, String history_id)
    {
        String q = "update td_video_history set local_file_path=? where history_id=?";
        execNonQuery(q, new Object[]{file_url, history_id});
    }

    /**
     * Updates every row whose local_file_path matches, not only one history entry.
     */
    public void updateThumbUrlByLocalPath(String file_url, String local_file_path)
    {
        String q = "update td_video_history set thumb_url=? where local_file_path=?";
        execNonQuery(q, new Object[]{file_url, local_file_path});
    }

    public void updateVideoSize(String history_id, long file_size)
    {
        // The long is concatenated as plain digits, so 1048576 produces "set size=1048576"; only
        // history_id is bound.
        String q = "update td_video_history set size=" + file_size + " where history_id=?";
        execNonQuery(q, new Object[]{history_id});
    }

    public void updateVideoTime(String history_id, long time)
    {
        String q = "update td_video_history set time=" + time + " where history_id=?";
        execNonQuery(q, new Object[]{history_id});
    }

    // the same value is written to both the title and the media tags
    public void updateMediaTag(String title, String history_id)
    {
        String q = "update td_video_history set title=?,media_tags=? where history_id=?";
        execNonQuery(q, new Object[]{title, title, history_id});
    }

    /**
     * In package 3, privateType 0 hides private rows, 1 shows only private rows, and any other
     * value applies no filter.
     */
    public List<VideoHistoryModel> arrayVideoHistorys(int offset, int type, int privateType) {
        String q = "select * from td_video_history ";
        if (PackageConfigUtils.isPackage3()) {
            if (privateType == 0) {
                q += String.format("where is_private <> 1 ");
            } else if (privateType == 1) {
                q += "where is_private = 1 ";
            }
        }
        // Types 1 to 3 replace the whole query, so the privacy filter built above is dropped for
        // them.
        if (type == 1) {
            q =  "select * from td_video_history where origin_url not like 'https://www.instagram.com/stories%' ";
        } else if (type == 2) {
            q =  "select * from td_video_history where origin_url like 'https://www.instagram.com/stories%' ";
        } else if (type == 3) {
            // Grouping by user_name returns one row per Instagram user rather than one per video.
            q =  "select * from td_video_history where origin_url like 'https://www.instagram.com/%' group by user_name ";
        }


        q += " order by create_time desc ";
        // The paging clause from limit(offset) must come after the order by so that pages follow
        // newest-first order.
        return findAll(q + limit(offset), VideoHistoryModel.class);
    }



    public List<ArticleModel> readLockArticleList()
    {
        // Loads the locked articles for the device language in ascending sort order; the language
        // code is formatted straight into the SQL.
        List<ArticleModel> list = findAll(String.format("select * from td_article where lang_code='%s' and only_locked_article=1 order by sort asc", Utility.getNativeLangCode()), ArticleModel.class);
        List<ArticleLockShowedModel> listShowed = readLockShowedArticleList();
        ArrayList<ArticleModel> nlist = new ArrayList<>();
        // Finds the first article in sort order whose id has no row in the shown table; the break
        // inside the if stops at that article, so the list holds at most one entry.
        for(ArticleModel article : list)
        {
            boolean isShowed = false;
            for(ArticleLockShowedModel showd : listShowed)
            {
                // saveLockShowedArticle never records an empty id, so every stored shown row
                // carries a real article id to compare.
                if(article.article_id.equals(showd.article_id))
                {
                    isShowed = true;
                    break;
                }
            }
            if(!isShowed)
            {
                nlist.add(article);
                break;
            }
        }
        // Once every article has been shown, the shown table is cleared so the cycle starts again
        // from the first article. With A, B and C where A and B were shown, the result is [C];
        // with all three shown it is [A]; with no locked articles it is empty.
        if(nlist.size() == 0)
        {
            DbViewModel.sharedInstance().deleteAllLockShowedArticle();
            if(list.size() > 0)
            {
                nlist.add(list.get(0));
            }
        }
        return nlist;
    }

    public void saveLockArticle(ArrayList<ArticleModel> list)
    {
        // remove the previously stored locked articles directly on the database
        try {
            // If this delete fails, the error is only printed and saving still goes ahead, so
            // older locked rows may remain alongside the new ones.
            DbHelper.db.executeUpdateDelete("delete from td_article where only_locked_article = 1");
        }catch (DbException ex){
            ex.printStackTrace();
        }
        for(ArticleModel article : list)
        {
            // The flag is set on the caller's objects before saving, so that readLockArticleList's
            // only_locked_article=1 filter finds them.
            article.only_locked_article = 1;
            try {
                DbHelper.db.saveOrUpdate(article);
            }catch (DbException ex){
                ex.printStackTrace();
            }
        }
    }

    public void deleteAllLockShowedArticle()
    {
        try {
            String q = "delete from td_article_lock_showed";
            DbHelper.db.execNonQuery(q);
        }catch (DbException ex){
            ex.printStackTrace();
        }
    }

    public List<ArticleLockShowedModel> readLockShowedArticleList()
    {
        String q = "select * from td_article_lock_showed";
        List<ArticleLockShowedModel> list = findAll(q, ArticleLockShowedModel.class);
        return list;
    }

    public void saveLockShowedArticle(ArticleModel article)
    {
        // Produces a 14-digit timestamp in the default time zone; the pattern uses only digits.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        ArticleLockShowedModel model = new ArticleLockShowedModel();
        // Returns without saving anything when the article has no id.
        if(Utility.isNullOrEmpty(article.article_id)) return;
        model.article_id = article.article_id;
        model.show_time = f.format(new Date());
        try {
            // readLockArticleList only checks whether an id is present, so extra rows for the same
            // article do not change what it returns.
            DbHelper.db.save(model);
        }catch (DbException ex){
            ex.printStackTrace();
        }
    }

    /**
     * A failed query yields -1 and therefore also reads as false.
     */
    public boolean isExistResolveFailUrl(String video_url) {
        String sql = "select count(*) from td_resolve_fail where url=?";
        return getSingleIntValue(sql, new Object[]{video_url}) > 0;
    }

    public void updateSystemParam(String param_name, boolean param_value) {
        String y = PV_NO;
        if(param_value) y = PV_YES;
        updateSystemParam(param_name, y);
    }

    /**
     * A missing row, a failed query and the stored text "null" all come back as "", so callers
     * never get null.
     */
    public String getParamValue(String param_name)
    {
        String q = "select param_value from td_system_param where param_name=?";
        String value = getSingleStringValue(q, new Object[]{param_name});
        if(value == null) value = "";
        if("null".equals(value)){
            value = "";
        }
        return value;
    }

    public boolean getBooleanParamValue(String param_name)
    {
        String value = getParamValue(param_name);
        return PV_YES.equals(value);
    }


    public int getIntParamValue(String param_name)
    {
        String value = getParamValue(param_name);
        return Utility.getSafeInt32(value);
    }

    /**
     * Upserts by counting first; if that count query fails it returns -1, and the insert branch
     * runs.
     */
    public void updateSystemParam(String param_name, String param_value)
    {
        String q = "select count(*) from td_system_param where param_name=?";
        int count = getSingleIntValue(q, new Object[]{param_name});
        if(count > 0)
        {
            q = "update td_system_param set param_value=? where param_name=?";
            execNonQuery(q, new Object[]{param_value, param_name});
        }
        else
        {
            q = "insert into td_system_param(param_name,param_value) values(?,?)";
            execNonQuery(q, new Object[]{param_name, param_value});
        }
    }


    /*
     * account*/

    public void updateCookie(String profile_url, String user_name, String cookie) {
        // Clears is_checked on every account first, so the updated or inserted account is the only
        // one left checked.
        String q = "update td_account set is_checked = 0";
        execNonQuery(q);
        Date today = new Date();
        // The lookup and the update's where clause both use getSafeString(user_name), while the
        // new user_name value is bound unchanged.
        if(getSingleIntValue("select count(*) from td_account where user_name=?", new Object[]{Utility.getSafeString(user_name)}) > 0)
        {
            // create_time is the current epoch milliseconds, formatted with Locale.US so the
            // digits in the SQL are ASCII.
            q = String.format(Locale.US, "update td_account set profile_url=?,user_name=?,cookie=?,is_checked=1,create_time=%d where user_name=?", today.getTime());
            execNonQuery(q, new Object[]{profile_url, user_name, cookie, Utility.getSafeString(user_name)});
        }
        else
        {
            q = String.format(Locale.US, "insert into td_account(profile_url,user_name,cookie,is_checked,create_time) values(?,?,?,%d,%d)", 1, today.getTime());
            // Only this insert path passes the cookie through replaceDoubleQuote; the update path
            // above stores it as given.
            execNonQuery(q, new Object[]{profile_url, user_name, replaceDoubleQuote(cookie)});
        }
    }

    public void moveToPrivate(String history_id, int isPrivate) {
        String q = "update td_video_history set is_private = %d where history_id = ?";
        // isPrivate goes into the SQL as an integer; arrayVideoHistorys treats 1 as private and
        // anything else as not private.
        q = String.format(Locale.US, q, isPrivate);
        execNonQuery(q, new Object[]{history_id});
    }

    public void setDefaultAccount(int account_id)
    {
        String q = "update td_account set is_checked = 0";
        execNonQuery(q);

        // account_id is an int, so formatting it into the SQL can only add digits.
        q = String.format(Locale.US, "update td_account set is_checked=1 where account_id=%d", account_id);
        execNonQuery(q);
    }


    public void removeAccount(int account_id)
    {
        String q = String.format(Locale.US, "delete from td_account where account_id=%d", account_id);
        execNonQuery(q);
    }

    public ArrayList<AccountModel> allAccount()
    {
        String q = "select * from td_account order by create_time desc";
        return findAll(q, AccountModel.class);
    }



    /**
     * With null bindArgs the SQL runs as given; otherwise each argument's toString() serves as
     * both key and value of a bind argument, so no element may be null. A DbException is printed
     * and null is returned.
     */
    public Cursor getQueryCursor(String sql, Object[] bindArgs) {
        if (bindArgs == null) {
            try {
                return DbHelper.db.execQuery(sql);
            } catch (DbException e) {
                e.printStackTrace();
                return null;
            }
        }
        SqlInfo info = new SqlInfo(sql);
        for (int i = 0; i < bindArgs.length; i = i + 1) {
            KeyValue p = new KeyValue(bindArgs[i].toString(), bindArgs[i].toString());
            info.addBindArg(p);
        }
        try {
            return DbHelper.db.execQuery(info);
        } catch (DbException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Double getSingleDoubleValue(String sql, Object[] bindArgs) {
        // try-with-resources closes the cursor on every path and accepts a null cursor, so a
        // failed query simply falls through to null.
        try (Cursor cursor = getQueryCursor(sql, bindArgs)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getDouble(0);
            }
        }
        return null;
    }

    /**
     * Same as getSingleDoubleValue, but runs the SQL without bind arguments.
     */
    public Double getSimgleDoubleValue(String sql) {
        try (Cursor cursor = getQueryCursor(sql, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getDouble(0);
            }
        }
        return null;
    }

    public String getSingleStringValue(String sql, Object[] bindArgs) {
        try (Cursor cursor = getQueryCursor(sql, bindArgs)) {
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            return cursor.getString(0);
        }
    }

    /**
     * -1 means "no row or failed query", which callers can tell apart from a real count of 0; the
     * count checks in this file test > 0.
     */
    public int getSingleIntValue(String sql, Object[] bindArgs) {
        try (Cursor cursor = getQueryCursor(sql, bindArgs)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        }
        return -1;
    }

    public String getSingleStringValue(String sql) {
        try (Cursor cursor = getQueryCursor(sql, null)) {
            if (cursor == null || !cursor.moveToNext()) {
                return null;
            }
            return cursor.getString(0);
        }
    }

    public int getSingleIntValue(String sql) {
        try (Cursor cursor = getQueryCursor(sql, null)) {
            if (cursor != null && cursor.moveToNext()) {
                return cursor.getInt(0);
            }
        }
        return -1;
    }

    public boolean hasBeenDownloaded(String originalUrl) {
        return hasBeenDownloaded(originalUrl, false);
    }

    public boolean hasBeenDownloaded(String originalUrl, boolean isInclusive) {
        String shortUrl = originalUrl;
        if (!isInclusive) {
            Uri uri = Uri.parse(originalUrl);
            String query = "";
            if (uri != null) {
                query = Utility.getSafeString(uri.getQuery());
                // replace removes every occurrence of the query text in the URL, not just the part
                // after the question mark.
                shortUrl = originalUrl.replace(query, "");
            }
        }
        String sql = "select count(*) from td_video_history where origin_url like ?";
        if (getSingleIntValue(sql, new Object[]{shortUrl + "%"}) > 0) {
            return true;
        }
        return false;
    }
}
