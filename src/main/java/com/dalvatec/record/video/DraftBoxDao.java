/*
 * Reads and writes draft rows in the video table through the app's ContentHelper, identifying each
 * draft by its _key column. Queries map rows to DraftBoxInfo objects through readDrafts, which
 * also deletes rows whose draft file no longer exists. insertDraft skips keys that are already
 * stored. deleteDraft removes the draft's files and cache folder before deleting its row.
 */
package com.dalvatec.record.video;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dalvatec.app_framework.content.ContentHelper;
import com.dalvatec.record.video.entity.DraftBoxInfo;
import com.dalvatec.utils.FileUtils;
import com.dalvatec.utils.Logger;
import com.dalvatec.utils.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class DraftBoxDao {

	/**
	 * A null cursor gives an empty list. Otherwise the cursor is closed after reading. Rows whose
	 * path (the draft's JSON file) is gone are deleted while reading, so every query also prunes
	 * the table.
	 */
	public static List<DraftBoxInfo> readDrafts(Cursor cursor){
		// An empty list with capacity 0 is what a null cursor yields.
		List<DraftBoxInfo> drafts = new ArrayList<DraftBoxInfo>(0);
		if (cursor != null) {
			Logger.info("dev", "查询视频数量:"+cursor.getCount());

			while (cursor.moveToNext()) {
				// getColumnIndexOrThrow throws if the table lacks any of these columns.
				int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				String key = cursor.getString(cursor.getColumnIndexOrThrow("_key"));
				String audio_id = cursor.getString(cursor.getColumnIndexOrThrow("_audio_id"));
				String audio_name = cursor.getString(cursor.getColumnIndexOrThrow("_audio_name"));
				String gif_cover = cursor.getString(cursor.getColumnIndexOrThrow("_sizable_cover"));
				long start_time = cursor.getLong(cursor.getColumnIndexOrThrow("_start_time"));
				long end_time = cursor.getLong(cursor.getColumnIndexOrThrow("_end_time"));
				String lyric = cursor.getString(cursor.getColumnIndexOrThrow("_lyric"));
				long duration = cursor.getLong(cursor.getColumnIndexOrThrow("_duration"));
				int filter = cursor.getInt(cursor.getColumnIndexOrThrow("_filter"));
				String fileName = cursor.getString(cursor.getColumnIndexOrThrow("_file_name"));
				String videoCover = cursor.getString(cursor.getColumnIndexOrThrow("_video_cover"));
				String path = cursor.getString(cursor.getColumnIndexOrThrow("_path"));
				String attach = cursor.getString(cursor.getColumnIndexOrThrow("_attach"));
				long create_at = cursor.getLong(cursor.getColumnIndexOrThrow("_create_at"));

				DraftBoxInfo draftBoxInfo = new DraftBoxInfo();
				draftBoxInfo.id = id;
				draftBoxInfo.key = key;
				// The _audio_id column is stored in userId, and insertDraft writes userId back to
				// _audio_id, so the two stay paired.
				draftBoxInfo.userId = audio_id;
				draftBoxInfo.audioName = audio_name;
				draftBoxInfo.gif_cover = gif_cover;
				// The LONG columns are narrowed to int. A stored 3,000,000,000 would become
				// -1,294,967,296.
				draftBoxInfo.start_time = (int) start_time;
				draftBoxInfo.end_time = (int) end_time;
				draftBoxInfo.lyric = lyric;
				draftBoxInfo.duration = (int) duration;
				draftBoxInfo.filter = filter;
				draftBoxInfo.fileName = fileName;
				draftBoxInfo.videoCover = videoCover;
				draftBoxInfo.path = path;
				draftBoxInfo.attach = attach;
				draftBoxInfo.createAt = create_at;

				// A row whose path file is missing is deleted by key while the cursor is still
				// being iterated, so it is dropped from this result and from the table.
				if(FileUtils.exists(FileUtils.toFile(draftBoxInfo.path))){
					drafts.add(draftBoxInfo);
				}else{
					deleteByKey(draftBoxInfo.key);
				}
			}
			cursor.close();
		}
		return drafts;
	}

	public static List<DraftBoxInfo> queryByAudioId(String userId){
		String[] selectionArgs = {userId};
		// Rows come back newest first, ordered by descending _id.
		Cursor cursor = ContentHelper.getHelper().query(
				VideoTable.contentUri,
				null,
				"_audio_id=?",
				selectionArgs,
				"_id DESC"
		);
		List<DraftBoxInfo> drafts = readDrafts(cursor);
		return drafts;
	}

	public static boolean insertDraft(DraftBoxInfo draftBoxInfo){
		// Starts as true, so an already stored key returns true without any write.
		boolean result = true;
		if (!existsByKey(draftBoxInfo.key)) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("_key", draftBoxInfo.key);
			initialValues.put("_audio_id", draftBoxInfo.userId);
			initialValues.put("_audio_name", draftBoxInfo.audioName);
			initialValues.put("_sizable_cover", draftBoxInfo.gif_cover);
			initialValues.put("_start_time", draftBoxInfo.start_time);
			initialValues.put("_end_time", draftBoxInfo.end_time);
			initialValues.put("_lyric", draftBoxInfo.lyric);
			initialValues.put("_duration", draftBoxInfo.duration);
			initialValues.put("_filter", draftBoxInfo.filter);
			initialValues.put("_file_name", draftBoxInfo.fileName);
			initialValues.put("_video_cover", draftBoxInfo.videoCover);
			initialValues.put("_path", draftBoxInfo.path);
			initialValues.put("_attach", draftBoxInfo.attach);
			initialValues.put("_create_at", draftBoxInfo.createAt);

			Uri inserted = ContentHelper.getHelper().insert(
					VideoTable.contentUri,
					initialValues
			);
			// The insert counts as failed when no Uri comes back or its parsed id is 0 or less.
			if(inserted == null || ContentUris.parseId(inserted)<=0) {
				result = false;
			}
		}
		return result;
	}

	public static boolean deleteDraft(DraftBoxInfo draftBoxInfo) {
		// The files and the cache folder at VideoUtils.getCachePath()/key go first. They are
		// removed even if the row delete below affects nothing.
		FileUtils.deleteFile(draftBoxInfo.path);
		FileUtils.deleteFile(draftBoxInfo.videoCover);
		FileUtils.deleteRecursively(VideoUtils.getCachePath() + "/" + draftBoxInfo.key);
		return deleteByKey(draftBoxInfo.key);
	}

	public static boolean deleteByKey(String key) {
		String [] selectionArgs = {key};
		// Removes every row with this key and returns true if at least one was removed.
		int delete = ContentHelper.getHelper().delete(VideoTable.contentUri, "_key = ?", selectionArgs);
		if (delete > 0) {
			return true;
		}
		return false;
	}

	public static boolean existsByKey(String key){
		boolean result = false;
		String [] selectionArgs = {key};
		// Only the row count is used; the cursor is closed right after.
		Cursor cursor = ContentHelper.getHelper().query(VideoTable.contentUri, null, "_key = ?", selectionArgs, null);
		if (cursor != null) {
			result = cursor.getCount() > 0;
			cursor.close();
		}
		return result;
	}
}
