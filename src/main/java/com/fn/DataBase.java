/*
 * Defines the SQLite schema of MSG.db at version 4, with four tables: messages, config key/value
 * pairs, chat messages and per-target new-message counts. onCreate builds all four on a fresh
 * install. onUpgrade only adds im_msg and new_msg when they are missing and leaves existing tables
 * and their data untouched.
 */
package com.fn;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBase extends SQLiteOpenHelper {

    public DataBase(Context context) {
        super(context, "MSG.db", null, 4);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table msg(user_code_uid TEXT primary key ,msg_json TEXT)");
        db.execSQL("create table config(configKey TEXT primary key ,configValue TEXT)");
        // im_msg is keyed by creationtime, so two rows with the same creation time text conflict.
        db.execSQL("create table im_msg"
                + "(creationtime TEXT primary key ,status REAL,targetid TEXT,fromid TEXT,filepath TEXT,msg TEXT,ownerid TEXT,flag TEXT)");
        db.execSQL("create table new_msg"
                + "(targetid TEXT primary key ,status REAL,online_count REAL,offline_count REAL,creationtime TEXT,msg TEXT,ownerid TEXT)");
    }

    /**
     * Version numbers are ignored; "if not exists" makes this safe to run on any upgrade path,
     * including one where the tables already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("create table if not exists im_msg"
                + "(creationtime TEXT primary key ,status REAL,targetid TEXT,fromid TEXT,filepath TEXT,msg TEXT,ownerid TEXT,flag TEXT)");
        db.execSQL("create table if not exists new_msg"
                + "(targetid TEXT primary key ,status REAL,online_count REAL,offline_count REAL,creationtime TEXT,msg TEXT,ownerid TEXT)");
    }

}
