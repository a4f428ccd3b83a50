/*
 * Reads and writes rows of a failed-request table and turns each row into a RequestFailed. The
 * query methods ask for the five columns in allColumn and read the cursor by position, so the
 * constructor arguments follow that array's order. The write methods set the inherited mValues,
 * mWhereClaus and mWhereArgs fields and then call the base insertDB, updateDB or delDB, which read
 * those fields. Each write sets only the fields it needs, just before its base call.
 */
package com.zennovel.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zennovel.data.RequestFailed;

import java.util.ArrayList;
import java.util.List;

/**
 * RequestFailed db 操作集中类
 */
public class RequestFailedDBHelper extends BaseDBHelper {
    /**
     * The order here fixes the cursor indices used below: 0 id, 1 failedType, 2 dataId, 3
     * connectCount, 4 successOrNot.
     */
    private static final String[] allColumn = new String[]{
            TableConstants.RequestFailed.ID, TableConstants.RequestFailed.FAILEDTYPE,
            TableConstants.RequestFailed.DATAID, TableConstants.RequestFailed.CONNECTCOUNT,
            TableConstants.RequestFailed.SUCCESSORNOT };

    public RequestFailedDBHelper() {
    }

    public RequestFailedDBHelper(Context context, String table) {
        super(context, table);
    }

    protected RequestFailedDBHelper(Context context, String table, ContentValues values) {
        super(context, table, values);
    }

    /**
     * 根据failedType和dataId获取发送失败请求
     */
    public RequestFailed getByFailedTypeAndDataId(int failedType, String dataId) {
        if (mSQLiteReader == null) {
            mSQLiteReader = mDBHelper.getReadableDatabase();
        }
        // Selection arguments are bound as strings, so failedType is concatenated with an empty
        // string first; 3 becomes "3".
        Cursor lCursor = mDBHelper.getReadableDatabase().query(mTable, allColumn,
                                                               "failedType = ? and dataId = ?",
                                                               new String[] { failedType + "", dataId }, null, null, null);
        RequestFailed lRequestFailed = null;
        // Only the first matching row is read. If several rows share the pair, the rest are
        // ignored, and with no match the method returns null.
        if (lCursor.moveToFirst()) {
            lRequestFailed = new RequestFailed(lCursor.getInt(0), lCursor.getInt(1), lCursor.getString(2),
                    lCursor.getInt(3), lCursor.getInt(4));
        }
        lCursor.close();
        return lRequestFailed;
    }

    /**
     * 获得所有要发送的请求
     */
    public List<RequestFailed> getAllNormal() {
        if (mSQLiteReader == null) {
            mSQLiteReader = mDBHelper.getReadableDatabase();
        }
        // Selects rows whose failedType is above 1, so type 1 rows, which getAllFailedDelete and
        // isTaskDelete query instead, are left out.
        Cursor lCursor = mDBHelper.getReadableDatabase().query(mTable, allColumn, "failedType>1", null, null,
                                                               null, null);
        // Stays null when no row matches, so callers get null rather than an empty list.
        List<RequestFailed> lList = null;
        if (lCursor.moveToFirst()) {
            lList = new ArrayList<RequestFailed>();
            do {
                // Rows whose failedType reads back as null or an empty string are skipped, so the
                // list can be shorter than the cursor.
                if (lCursor.getString(1) != null && !lCursor.getString(1).equals("")) {
                    RequestFailed lRequestFailed = new RequestFailed(lCursor.getInt(0), lCursor.getInt(1),
                            lCursor.getString(2), lCursor.getInt(3), lCursor.getInt(4));
                    lList.add(lRequestFailed);
                }
            } while (lCursor.moveToNext());
        }
        lCursor.close();
        return lList;
    }

    /**
     * 获得所有需要删除的失败请求
     */
    public List<RequestFailed> getAllFailedDelete() {
        if (mSQLiteReader == null) {
            mSQLiteReader = mDBHelper.getReadableDatabase();
        }
        Cursor lCursor = mDBHelper.getReadableDatabase().query(
                mTable,
                allColumn,
                "failedType = 1 and successOrNot = 0", null, null,
                null, null);
        // As in getAllNormal, the result is null, not an empty list, when nothing matches.
        List<RequestFailed> lList = null;
        if (lCursor.moveToFirst()) {
            lList = new ArrayList<RequestFailed>();
            do {
                if (lCursor.getString(1) != null && !lCursor.getString(1).equals("")) {
                    RequestFailed lRequestFailed = new RequestFailed(lCursor.getInt(0),
                                                                  lCursor.getInt(1), lCursor.getString(2),
                                                                  lCursor.getInt(3), lCursor.getInt(4));
                    lList.add(lRequestFailed);
                }
            } while (lCursor.moveToNext());
        }
        lCursor.close();
        return lList;
    }

    /**
     * 判断一个事务是否删除了
     */
    public boolean isTaskDelete(String taskId) {
        if (mSQLiteReader == null) {
            mSQLiteReader = mDBHelper.getReadableDatabase();
        }
        Cursor lCursor = mDBHelper.getReadableDatabase().query(
                mTable,
                allColumn,
                "failedType = 1 and dataId = ?",
                new String[] { taskId }, null, null, null);
        // One matching row is enough for true; successOrNot is not checked here, so a type 1 row
        // counts whatever its success flag.
        if (lCursor.moveToFirst()) {
            lCursor.close();
            return true;
        }
        lCursor.close();
        return false;
    }

    public long insert(RequestFailed pRequestFailed) {
        // Only mValues is replaced; mWhereClaus and mWhereArgs keep whatever an earlier update or
        // delete set.
        mValues = ContentValuesUtil.convertSynFail(pRequestFailed);
        return insertDB();
    }

    public long update(RequestFailed pRequestFailed) {
        mValues = ContentValuesUtil.convertSynFail(pRequestFailed);
        // The row is matched by id alone, and the other fields of pRequestFailed become its new
        // values.
        mWhereClaus = TableConstants.RequestFailed.ID + "=?";
        mWhereArgs = new String[] { String.valueOf(pRequestFailed.getId()) };
        return updateDB();
    }

    public long delete(RequestFailed pRequestFailed) {
        // Removes at most the row with this id; the other fields of pRequestFailed play no part.
        mWhereClaus = TableConstants.RequestFailed.ID + "=?";
        mWhereArgs = new String[] { String.valueOf(pRequestFailed.getId()) };
        return delDB();
    }

    public long deleteAll() {
        // The always-true clause makes delDB remove every row of mTable. mWhereArgs is cleared
        // because the clause has no placeholders.
        mWhereClaus = "1=1";
        mWhereArgs = null;
        return delDB();
    }
}
