/*
 * Starts the recording, preview and library screens for a chosen song, and most paths first check
 * ApiProvider.isLoggedIn. A song without teach-video info first goes through a range-cut dialog,
 * which writes start_time and end_time back into the song. The target activity then opens with the
 * song as the songInfo extra. In launchRecordOrPreview the shared TeachVideoState decides whether
 * recording or preview follows, and some entry points set that state first. Only one cut dialog
 * exists at a time, held in currentDialog.
 */
package com.dalvatec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Parcelable;
import android.widget.Toast;

import com.dalvatec.api.ProgressCallback;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.effect.EffectInfo;
import com.dalvatec.record.R;
import com.dalvatec.record.gif.DalvatecGifPreviewActivity;
import com.dalvatec.record.gif.entity.GifObject;
import com.dalvatec.record.music_library.MusicLibraryActivity;
import com.dalvatec.record.music_library.TeachVideoState;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.record.video.MediaRecorderActivity;
import com.dalvatec.record.video.entity.MediaObject;
import com.dalvatec.record.video.lrc.LrcParser;
import com.dalvatec.record.video.widget.BaseCutDialog;
import com.dalvatec.record.video.widget.LyricCutDialog;
import com.dalvatec.record.video.widget.MusicCutDialog;

public class RecordLauncher {
    /**
     * Set when a cut dialog is shown and cleared in its dismiss listener; while it is non-null,
     * further showLyricDialog calls do nothing.
     */
    private static BaseCutDialog currentDialog = null;

    /**
     * 选择歌曲后直接进入录制页面
     */
    public static void chooseSongAndRecord(final Activity activity) {
        if (!ApiProvider.isLoggedIn()) {
            return;
        }
        // The song arrives in a callback; the toast and the recorder launch happen there, using
        // the activity captured here.
        ApiProvider.getMusicLibraryApi().selectSong(activity, new ProgressCallback<SongInfoForRecord>() {
            @Override
            public void onResult(SongInfoForRecord songInfo) {
                Toast.makeText(activity, "已为您准备好歌曲：" + songInfo.audio_name + " 请开始表演吧！",
                        Toast.LENGTH_LONG).show();
                Intent intent = new Intent(activity, MediaRecorderActivity.class);
                intent.putExtra("songInfo", songInfo);
                activity.startActivity(intent);
            }
        });
    }

    public static void start(final Activity activity, final SongInfoForRecord songInfo) {
        // A song with teach-video info skips the cut dialog and keeps its existing start and end
        // times.
        if (songInfo.getTeachVideoInfo() == null) {
            // 选择截取范围之后进录唱或者试唱页面
            showLyricDialog(activity, songInfo, new BaseCutDialog.RangeListener() {
                @Override
                public void onRangeSelected(long start, long end) {
                    // The range is narrowed to int before the next screen reads it.
                    songInfo.start_time = (int) start;
                    songInfo.end_time = (int) end;

                    launchRecordOrPreview(activity, songInfo);

                }
            });

        } else {
            launchRecordOrPreview(activity, songInfo);
        }
    }

    public static void startRecorderWithEffect(Activity activity, SongInfoForRecord songInfo, EffectInfo effectInfo, boolean isTeachVideo) {
        if (!ApiProvider.isLoggedIn()) {
            return;
        }
        Intent intent = new Intent(activity, MediaRecorderActivity.class);
        intent.putExtra("songInfo", songInfo);
        intent.putExtra("effectInfo", effectInfo);
        // Sets the mode extra for MediaRecorderActivity; startFreeRecorder uses 3 for the same
        // extra.
        intent.putExtra("recormodel", 2);
        if (isTeachVideo) {
            // Only set to true here; a false isTeachVideo leaves the previous state in place.
            TeachVideoState.enabled = true;
        }
        activity.startActivity(intent);
    }

    // 入口，只显示一个dialog对象
    public static void showLyricDialog(final Activity activity,
                                       final SongInfoForRecord songInfo,
                                       final BaseCutDialog.RangeListener rangeListener) {
        synchronized ("lock") {
            // A second call while a dialog is open is ignored, including its rangeListener.
            if (currentDialog == null) {
                LrcParser lrcParser = new LrcParser();

                // Parsed lyric data selects the lyric cut dialog; without it, the plain music cut
                // dialog is used.
                if (lrcParser.parse(songInfo.getKrcContent()).lyricData != null) {
                    currentDialog = new LyricCutDialog(activity);
                } else {
                    currentDialog = new MusicCutDialog(activity);
                }
                // 创建MediaPlayer
                MediaPlayer mediaPlayer = new MediaPlayer();
                // The dialog gets its own player, which only the dismiss listener stops and
                // releases.
                currentDialog.setMediaPlayer(mediaPlayer);
                currentDialog.setSongInfo(songInfo);
                currentDialog.setCutListener(rangeListener);
                currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();

                            ((BaseCutDialog) dialog).setMediaPlayer(null);
                            // Clearing the field lets the next showLyricDialog call build a new
                            // dialog.
                            currentDialog = null;
                        }
                    }
                });
                currentDialog.show();
            }
        }
    }

    public static void startFreeRecorder(Context context) {
        if (!ApiProvider.isLoggedIn()) {
            return;
        }
        Intent intent = new Intent(context, MediaRecorderActivity.class);
        // Opens the recorder with no song, in mode 3.
        intent.putExtra("recormodel", 3);
        context.startActivity(intent);
    }

    public static void openMusicLibrary(Context context, int fromType) {

        // Stores the entry type in the shared TeachVideoState before the library opens.
        TeachVideoState.setTeachVideoState(fromType);
        Intent intent = new Intent(context, MusicLibraryActivity.class);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Tracked after the start call, so a start that throws is not counted.
        EventTracker.trackEvent(R.string.V134_whole_record_music_click);
    }

    public static void openGifPreview(Context context, GifObject gifObject) {
        Intent intent = new Intent(context, DalvatecGifPreviewActivity.class);
        intent.putExtra(GifObject.class.getSimpleName(), (Parcelable) gifObject);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openMediaPreview(Context context, MediaObject mediaObject, int from) {
        Intent intent = new Intent(context, MediaPreviewActivity.class);
        intent.putExtra("media_object", (Parcelable) mediaObject);
        intent.putExtra("preview_page", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void recordSongDirectly(final Activity activity, final SongInfoForRecord song) {
        if (!ApiProvider.isLoggedIn()) {
            return;
        }
        if (song.getTeachVideoInfo() == null) {
            // Clears the shared teach-video flag before the cut dialog.
            TeachVideoState.enabled = false;

            // 选择截取范围之后进录唱页面
            showLyricDialog(activity, song, new BaseCutDialog.RangeListener() {
                @Override
                public void onRangeSelected(long start, long end) {
                    song.start_time = (int) start;
                    song.end_time = (int) end;

                    // Unlike start, this path opens the recorder once a range is chosen and does
                    // not consult TeachVideoState.
                    Intent intent = new Intent(activity, MediaRecorderActivity.class);
                    intent.putExtra("songInfo", song);
                    activity.startActivity(intent);
                }
            });
        } else {
            Intent intent = new Intent(activity, MediaRecorderActivity.class);
            intent.putExtra("songInfo", song);
            activity.startActivity(intent);
        }
    }

    private static void launchRecordOrPreview(Activity activity, SongInfoForRecord song) {
        Intent intent = null;

        // State 1 opens preview without a login check; 0 and 4 open the recorder only when logged
        // in; any other value starts nothing.
        int state = TeachVideoState.getTeachVideoState();

        // 根据入口状态进入录唱或者预览页面
        if (state == 1) {
            intent = new Intent(activity, MediaPreviewActivity.class);

        } else if (state == 0 || state == 4) {
            if (!ApiProvider.isLoggedIn()) {
                return;
            }
            intent = new Intent(activity, MediaRecorderActivity.class);
        }

        if (intent != null) {
            intent.putExtra("songInfo", song);
            activity.startActivity(intent);
        }
    }
}
