/*
 * Defines the video table behind DraftBoxDao and its content URI. createTable uses IF NOT EXISTS,
 * so running it again leaves an existing table and its columns unchanged.
 */
package com.dalvatec.record.video;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dalvatec.app_framework.content.DatabaseProvider;

public class VideoTable {
	/**
	 * The URI for the "video" table from DatabaseProvider; every DraftBoxDao query, insert and
	 * delete goes through it.
	 */
	public static Uri contentUri = DatabaseProvider.getTableUri("video");

	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS video ("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"_key TEXT,"+
				"_audio_id String," +
				"_audio_name TEXT," +
				"_sizable_cover TEXT," +
				"_start_time LONG," +
				"_end_time LONG," +
				"_lyric TEXT," +
				"_duration LONG," +
				"_filter INTEGER," +
				"_file_name TEXT," +
				"_video_cover TEXT," +		//视频封面
				"_path TEXT,"+				//录制路径
				"_attach TEXT,"+
				"_create_at LONG"+
				");";
		db.execSQL(sql);
	}
	
}
