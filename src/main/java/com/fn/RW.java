/*
 * Static helpers that keep app data in the SQLite database from DataBase. Each call opens its own
 * writable connection and closes its cursor and connection in finally, so no connection is held
 * between calls. The msg table stores any object as Gson JSON under a key. The new_msg table holds
 * one summary row per conversation, with counters. The im_msg table holds single messages keyed by
 * creationtime. Every method that touches new_msg or im_msg scopes rows by
 * Global.userInfo.getUsercode(), so the user must be set first. Read methods return LinkedTreeMap
 * rows with numbers as Double, which matches what addNewMsg casts incoming maps to.
 */
package com.fn;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import constant.Global;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RW {
    /**
     * 将bean对象的数据写到数据库中
     * @param context 上下文
     * @param javaBean bean对象
     * @param keyName 键名
     * @param <T> bean对象
     */
    public static <T> void writeCurrencyBean(Context context, T javaBean,String keyName){
        // A null bean writes nothing and raises no error.
        if(javaBean!=null){
            DataBase dataBase;
            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                Gson gson=new Gson();
                // The bean is stored as Gson JSON, so reading it back through reanCurrencyBean
                // needs the matching Type.
                String msg_json=gson.toJson(javaBean);
                dataBase=new DataBase(context);
                db=dataBase.getWritableDatabase();
                // Checks for an existing row under this key and then inserts or updates, so writes
                // made through this method never add a second row for the same key.
                cursor=db.rawQuery("select * from msg where user_code_uid=?",new String[]{keyName});
                if(cursor.getCount()==0){
                    String sql="insert into msg(user_code_uid,msg_json)values(?,?)";
                    db.execSQL(sql,new String[]{keyName,msg_json});
                }
                else {
                    String sql="update msg set msg_json=? where user_code_uid=?";
                    db.execSQL(sql,new String[]{msg_json,keyName});
                }
            }
            catch (SQLException e) {
                // Only SQLException is caught here; other exceptions propagate after finally has
                // closed the cursor and connection.
                e.printStackTrace();
            }
            finally {
                if(cursor!=null){
                    cursor.close();
                }
                if(db!=null){
                    db.close();
                }
            }
        }
    }
    /**
     * 将本地的数据读到bean对象中
     * @param context 上下文
     * @param keyName 键名
     * @param type bean对象类型
     * @param <T> bean对象
     */
    public static <T> T reanCurrencyBean(Context context, String keyName, Type type){
        // Stays null when no row exists or when anything in the try block throws, so null means
        // both "absent" and "failed".
        T objectBean=null;
        DataBase dataBase;
        SQLiteDatabase db=null;
        Cursor cursor=null;
        try {
            dataBase=new DataBase(context);
            db=dataBase.getWritableDatabase();
            cursor=db.rawQuery("select * from msg where user_code_uid=?",new String[]{keyName});
            if(cursor.getCount()==0){
                return objectBean;
            }
            else{
                // Only the first matching row is read.
                cursor.moveToNext();
                String msg_json=cursor.getString(cursor.getColumnIndex("msg_json"));
                Gson gson=new Gson();
                objectBean=gson.fromJson(msg_json,type);
            }
        }
        catch (Exception e) {
            // 读取失败时返回null
        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return objectBean;
    }

    /**
     * 获取最新消息
     */
    public static List<LinkedTreeMap<String, Object>> getNewMsgList(Context context) {
        DataBase dataBase;
        SQLiteDatabase db=null;
        Cursor cursor=null;
        List<LinkedTreeMap<String, Object>> list=null;
        try {
            dataBase=new DataBase(context);
            db=dataBase.getWritableDatabase();
            // Only rows owned by the current user are returned, newest creationtime first.
            cursor=db.rawQuery("select * from new_msg where ownerid=? order by creationtime desc",new String[]{Global.userInfo.getUsercode()});
            if(cursor.getCount()==0){
                // An empty result returns null rather than an empty list, so callers must
                // null-check.
                return  null;
            }
            else{
                list=new ArrayList<LinkedTreeMap<String, Object>>();
                while(cursor.moveToNext()){
                    LinkedTreeMap<String, Object> map = new LinkedTreeMap<String, Object>();
                    // Copies only the known columns and skips any others. status and both counters
                    // are read as Double, matching the number type Gson produces in a
                    // LinkedTreeMap.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        switch (cursor.getColumnName(i)){
                            case "targetid":
                                map.put("targetid", cursor.getString(i));
                                break;
                            case "status":
                                map.put("status", cursor.getDouble(i));
                                break;
                            case "online_count":
                                map.put("online_count", cursor.getDouble(i));
                                break;
                            case "offline_count":
                                map.put("offline_count", cursor.getDouble(i));
                                break;
                            case "creationtime":
                                map.put("creationtime", cursor.getString(i));
                                break;
                            case "msg":
                                map.put("msg", cursor.getString(i));
                                break;
                            case "ownerid":
                                map.put("ownerid", cursor.getString(i));
                                break;
                            default:
                                break;
                        }
                    }
                    list.add(map);
                }
            }
        }
        catch (Exception e) {
            // Any failure also yields null, the same as no rows.
            return null;
        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return list;
    }

    /**
     * 添加最新消息
     * @param context 上下文
     * @param map 添加元素
     */
    public static void addNewMsg(Context context, LinkedTreeMap<String, Object> map) {
        // A null map is ignored.
        if(map!=null){
            DataBase dataBase;
            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                dataBase=new DataBase(context);
                db=dataBase.getWritableDatabase();
                // The stored targetid is the incoming targetid plus "_" plus the user code, e.g.
                // targetid "42" for user "u1" becomes "42_u1". deleteNewMsg matches targetid as
                // given, so it needs this composed form.
                cursor=db.rawQuery("select * from new_msg where ownerid=? and targetid=?",new String[]{Global.userInfo.getUsercode(),map.get("targetid")+"_"+Global.userInfo.getUsercode()});
                if(cursor.getCount()==0){
                    double online_count=0;
                    double offline_count=0;
                    // A value of -1 means "leave the counter at zero". The casts require Double
                    // values; a missing key or another number type throws outside the SQLException
                    // catch.
                    if((double)map.get("online_count")!=-1){
                        online_count+=(double)map.get("online_count");
                    }
                    if((double)map.get("offline_count")!=-1){
                        offline_count=(double)map.get("offline_count");
                    }
                    String sql="insert into new_msg(targetid,status,online_count,offline_count,creationtime,msg,ownerid)values(?,?,?,?,?,?,?)";
                    db.execSQL(sql,new Object[]{map.get("targetid")+"_"+Global.userInfo.getUsercode(),map.get("status"),online_count,offline_count,map.get("creationtime"),map.get("msg"),Global.userInfo.getUsercode()});
                }
                else {
                    // For an existing row the stored counters are the starting point.
                    cursor.moveToNext();
                    double online_count=cursor.getDouble(cursor.getColumnIndex("online_count"));
                    double offline_count=cursor.getDouble(cursor.getColumnIndex("offline_count"));
                    // online_count accumulates: stored 3 plus incoming 2 gives 5. An incoming -1
                    // resets it to 0.
                    if((double)map.get("online_count")!=-1){
                        online_count+=(double)map.get("online_count");
                    }
                    else{
                        online_count=0;
                    }
                    // offline_count is replaced rather than added: stored 4 and incoming 7 give 7.
                    // An incoming -1 keeps the stored 4.
                    if((double)map.get("offline_count")!=-1){
                        offline_count=(double)map.get("offline_count");
                    }
                    // The update matches on the composed targetid alone; it already carries the
                    // user code.
                    String sql="update new_msg set status=?,online_count=?,offline_count=?,creationtime=?,msg=?,ownerid=? where targetid=?";
                    db.execSQL(sql,new Object[]{map.get("status"),online_count,offline_count,map.get("creationtime"),map.get("msg"),Global.userInfo.getUsercode(),map.get("targetid")+"_"+Global.userInfo.getUsercode()});
                }
            }
            catch (SQLException e) {
                // Only SQLException is caught; cast or null failures from the map propagate.
                e.printStackTrace();
            }
            finally {
                if(cursor!=null){
                    cursor.close();
                }
                if(db!=null){
                    db.close();
                }
            }
        }
    }

    /**
     * 删除最新消息
     * @param context 上下文
     * @param targetid 目标标识
     */
    public static void deleteNewMsg(Context context,String targetid) {
        DataBase dataBase;
        SQLiteDatabase db=null;
        try{
            dataBase=new DataBase(context);
            db=dataBase.getWritableDatabase();
            String sql="delete from new_msg where ownerid=? and targetid=?";
            // targetid is compared exactly as passed, with no user-code suffix appended.
            db.execSQL(sql,new String[]{Global.userInfo.getUsercode(),targetid});
            // Both outcomes are only logged under tag "Z"; the caller gets no result.
            Log.e("Z", "成功删除");
        }
        catch (Exception e){
            Log.e("Z", "删除失败");
        }
        finally {
            if(db!=null){
                db.close();
            }
        }
    }

    /**
     * 更改消息主键
     * @param context 上下文
     * @param prevPrimaryKey 旧主键
     * @param newPrimaryKey 新主键
     */
    public static boolean ChangeImMsgPrimaryKey(Context context, String prevPrimaryKey, String newPrimaryKey) {
        DataBase dataBase;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            dataBase=new DataBase(context);
            db=dataBase.getWritableDatabase();
            // The lookup and both updates match on creationtime alone, without ownerid, so every
            // im_msg row with the old key is rewritten.
            cursor=db.rawQuery("select * from im_msg where creationtime=?",new String[]{prevPrimaryKey});
            if(cursor.getCount()==0){
                return  false;
            }
            else {
                cursor.moveToNext();
                // The flag is read from the first matching row. When it is non-empty, it is
                // overwritten with the new key together with creationtime, e.g. prev "100" becomes
                // "200" in both columns.
                String flag=cursor.getString(cursor.getColumnIndex("flag"));
                if(TextUtils.isEmpty(flag)){
                    String updatasql="update im_msg set creationtime=? where creationtime=?";
                    db.execSQL(updatasql, new Object[]{newPrimaryKey, prevPrimaryKey});
                }
                else{
                    String updatasql="update im_msg set creationtime=?,flag=? where creationtime=?";
                    db.execSQL(updatasql, new Object[]{newPrimaryKey,newPrimaryKey, prevPrimaryKey});
                }
                // true means a row existed and the update did not throw.
                return true;
            }
        }
        catch (SQLException e) {
            // 更新失败时返回false
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Reached only after a caught SQLException.
        return false;
    }

    /**
     * 添加消息
     * @param context 上下文
     * @param map 数据
     */
    public static void addImMsg(Context context, LinkedTreeMap<String, Object> map) {
        if(map!=null){
            DataBase dataBase;
            SQLiteDatabase db=null;
            Cursor cursor=null;
            try {
                dataBase=new DataBase(context);
                db=dataBase.getWritableDatabase();
                // String concatenation turns a null creationtime into the text "null", so the
                // lookup still runs.
                cursor=db.rawQuery("select * from im_msg where ownerid=? and creationtime=?",new String[]{Global.userInfo.getUsercode(),""+map.get("creationtime")});
                if(cursor.getCount()==0){
                    // This insert stores the current user as ownerid regardless of any ownerid in
                    // the map.
                    String sql="insert into im_msg(creationtime,status,targetid,fromid,filepath,msg,ownerid,flag)values(?,?,?,?,?,?,?,?)";
                    db.execSQL(sql,new Object[]{map.get("creationtime"),map.get("status"),map.get("targetid"),map.get("fromid"),map.get("filepath"),map.get("msg"),Global.userInfo.getUsercode(),map.get("flag")});
                }
                else {
                    // The WHERE clause uses creationtime alone, so any row with that creationtime
                    // is rewritten and given the current user's ownerid.
                    String sql="update im_msg set status=?,targetid=?,fromid=?,filepath=?,msg=?,ownerid=?,flag=? where creationtime=?";
                    db.execSQL(sql,new Object[]{map.get("status"),map.get("targetid"),map.get("fromid"),map.get("filepath"),map.get("msg"),Global.userInfo.getUsercode(),map.get("flag"),map.get("creationtime")});
                }
            }
            catch (SQLException e) {
                e.printStackTrace();
            }
            finally {
                if(cursor!=null){
                    cursor.close();
                }
                if(db!=null){
                    db.close();
                }
            }
        }
    }

    /**
     * 标志是否存在
     * @param context 上下文
     * @param targetid 目标标识
     * @param flag 标志
     */
    public static boolean flagIsContain(Context context,String targetid,String flag) {
        boolean isContain=false;
        DataBase dataBase;
        SQLiteDatabase db=null;
        Cursor cursor=null;
        try{
            dataBase=new DataBase(context);
            db=dataBase.getWritableDatabase();
            // true when at least one matching row exists. A query failure also gives false, so
            // absence and error look the same to callers.
            cursor=db.rawQuery("select * from im_msg where ownerid=? and targetid=? and flag=?",new String[]{Global.userInfo.getUsercode(),targetid,flag});
            if(cursor.getCount()==0){
                isContain=false;
            }
            else {
                isContain=true;
            }
        }
        catch (Exception e){
            isContain=false;
        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return isContain;
    }

    /**
     * 清除im表中的消息
     */
    public static void deleteImMsg(Context context,String targetid) {
        DataBase dataBase;
        SQLiteDatabase db=null;
        try{
            dataBase=new DataBase(context);
            db=dataBase.getWritableDatabase();
            String sql="delete from im_msg where ownerid=? and targetid=?";
            // Removes every message of the current user for that target.
            db.execSQL(sql,new String[]{Global.userInfo.getUsercode(),targetid});
            Log.e("Z", "成功删除");
        }
        catch (Exception e){
            Log.e("Z", "删除失败");
        }
        finally {
            if(db!=null){
                db.close();
            }
        }
    }

    /**
     * 获得im表中的消息
     */
    public static List<LinkedTreeMap<String, Object>> getImMsgList(Context context,String creationtime,String targetid,String number) {
        DataBase dataBase;
        SQLiteDatabase db=null;
        Cursor cursor=null;
        List<LinkedTreeMap<String, Object>> list=null;
        try {
            dataBase=new DataBase(context);
            db=dataBase.getWritableDatabase();
            // Pages backwards through the history: it returns up to number rows strictly before
            // creationtime, newest first. Passing the oldest creationtime from one page fetches
            // the next older page. The limit is bound as a string such as "20".
            cursor=db.rawQuery("select * from im_msg where ownerid=? and targetid=? and creationtime<?" +
                    " order by creationtime desc limit ?",new String[]{Global.userInfo.getUsercode(),targetid,creationtime,number});
            if(cursor.getCount()==0){
                // list is still null here, so an empty page returns null.
                return list;
            }
            else{
                list=new ArrayList<LinkedTreeMap<String, Object>>();
                while(cursor.moveToNext()){
                    LinkedTreeMap<String, Object> map = new LinkedTreeMap<String, Object>();
                    // status is read as Double, like in getNewMsgList; the other known columns are
                    // read as strings.
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        switch (cursor.getColumnName(i)){
                            case "creationtime":
                                map.put("creationtime", cursor.getString(i));
                                break;
                            case "status":
                                map.put("status", cursor.getDouble(i));
                                break;
                            case "targetid":
                                map.put("targetid", cursor.getString(i));
                                break;
                            case "fromid":
                                map.put("fromid", cursor.getString(i));
                                break;
                            case "filepath":
                                map.put("filepath", cursor.getString(i));
                                break;
                            case "msg":
                                map.put("msg", cursor.getString(i));
                                break;
                            case "ownerid":
                                map.put("ownerid", cursor.getString(i));
                                break;
                            case "flag":
                                map.put("flag", cursor.getString(i));
                                break;
                            default:
                                break;
                        }
                    }
                    list.add(map);
                }
            }
        }
        catch (Exception e) {
            // Any failure returns null, the same as an empty page.
            return null;
        }
        finally {
            if(cursor!=null){
                cursor.close();
            }
            if(db!=null){
                db.close();
            }
        }
        return list;
    }
}
