/*
 * Binds song rows for a RecyclerView, with an extra first tab row whenever headerCount is not -1.
 * It tracks at most one SongDownloadCallback, because attachCallback cancels the rest, and an
 * optional AuditionHelper. On bind it reconnects them to whichever holder now shows their song,
 * and on recycle it detaches them.
 */
package com.dalvatec.record.music_library;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.adapter.BaseAdapter2;
import com.dalvatec.record.R;
import com.dalvatec.record.music_library.entity.SongInfoForRecord;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SongListAdapter extends BaseAdapter2 {
    /**
     * Keyed by audio_id.hashCode() and shared with each callback so it can remove itself when its
     * download ends.
     */
    private final SparseArray<SongDownloadCallback> callbacks = new SparseArray<>();
    /**
     * -1 means no header row; any other value adds one tab row at position 0.
     */
    private int headerCount;
    private AuditionHelper auditionHelper;

    public SongListAdapter(List data) {
        super(data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        // getItemViewType returns layout ids, so the view type is returned directly as the layout
        // id.
        return viewType;
    }

    public void recycleHolder(ViewHolder holder) {
        super.onViewRecycled(holder);
        // At most one callback can own a holder, so the loop stops at the first one that releases
        // it.
        for(int index = 0; index < callbacks.size(); index++){
            if(callbacks.valueAt(index).unbindHolder(holder)){
                break;
            }
        }
        if(auditionHelper != null && auditionHelper.getHolder() == holder){
            auditionHelper.detachHolder();
        }
    }

    public void setAuditionHelper(AuditionHelper auditionHelper){
        this.auditionHelper = auditionHelper;
    }

    public void attachCallback(SongInfoForRecord song, SongDownloadCallback callback){
        // Cancels and removes every other callback first, so only the newest download stays
        // tracked and updates its row.
        clearCallbacks();

        callbacks.put(song.audio_id.hashCode(), callback);
        callback.setCallbackMap(callbacks);
    }

    public boolean hasCallback(SongInfoForRecord song){
        return callbacks.indexOfKey(song.audio_id.hashCode()) >= 0;
    }

    public void clearCallbacks(){
        for(int index = 0; index < callbacks.size(); index++){
            callbacks.valueAt(index).cancel();
        }
        callbacks.clear();
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    @Override
    protected void onBindItem(ViewHolder holder, int position) {
        if(position == 0 && headerCount != -1){
            // The header is set up once per holder; the tag marks a holder that is already set up.
            if(holder.itemView.getTag() == null){
                holder.getView(R.id.dalvatec_song_work).setVisibility(View.GONE);
                holder.getView(R.id.dalvatec_line).setVisibility(View.GONE);
                holder.getView(R.id.dalvatec_song_hot).setSelected(true);
                holder.itemView.setTag(true);
            }
        } else {
            // Shifts past the header; for example, adapter position 3 reads data index 2.
            if(headerCount != -1){
                position--;
            }
            final SongInfoForRecord song = (SongInfoForRecord) getData().get(position);
            final SongDownloadCallback callback = callbacks.get(song.audio_id.hashCode());
            // A row now showing a song with a running download is rebound to that callback, so
            // progress follows the song as rows are reused.
            if(callback != null){
                callback.bindHolder(holder);
            }
            // The same applies to the song being previewed.
            if(auditionHelper != null && song.audio_id.equals(auditionHelper.getSongInfo().audio_id)){
                auditionHelper.setHolder(holder);
            }
            ((SimpleDraweeView)holder.getView(R.id.dalvatec_song_cover)).setImageURI(song.sizable_cover.replace("{size}", "150"));
            ((TextView)holder.getView(R.id.dalvatec_song_author_name)).setText(song.author_name);
            ((TextView)holder.getView(R.id.dalvatec_song_name)).setText(song.audio_name);
            ((SongLoadAndPlayView)holder.getView(R.id.dalvatec_song_loading)).setPlayDrawable(R.drawable.dalvatec_muscipge_list_icon_play);
            ((ImageView)holder.getView(R.id.dalvatec_song_record)).setImageResource(R.drawable.dalvatec_recordpage_musiclibrary_btn_record);

            final View teachView = holder.getView(R.id.dalvatec_song_teach);
            // The teach badge shows for songs with teach_video 1 while TeachVideoState holds 0.
            if(song.teach_video == 1 && TeachVideoState.getTeachVideoState() == 0) {
                teachView.setVisibility(View.VISIBLE);
            }else{
                teachView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra item for the header row when there is one.
        return headerCount == -1 ? super.getItemCount() : super.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && headerCount != -1 ? R.layout.dalvatec_fragment_music_library_tab : R.layout.dalvatec_fragment_music_library_item;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((ViewHolder) holder);
    }
}
