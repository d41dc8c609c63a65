/*
 * Shows emotion GIFs in a grid of square cells and opens a detail page for the tapped one. Each
 * holder loads its item's url into a GlideView. A tap reads the item at the holder's current
 * adapter position and puts it, with the user id last given to toDataPosition, into the arguments
 * of a new GifDetailsFragment. It then pushes that fragment through the hosting PageHost.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvatec.app_framework.PageHost;
import com.dalvatec.recyclerview.a.BaseListAdapter;
import com.dalvatec.utils.FragmentArgsBuilder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.glide.GlideView;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.user.fragment.GifDetailsFragment;
import com.zaltatro.dalvatec.utils.ScreenUtils;

import java.util.List;

public class GifAdapter extends BaseListAdapter<Emotion, GifAdapter.GifViewHolder> {

    /**
     * User id passed to the detail page. It stays zero until toDataPosition is called, and it is
     * read at tap time, so a later call also affects holders that are already bound.
     */
    private int selectedUserId;

    public GifAdapter(List<Emotion> emotionList) {
        super(emotionList);
    }

    @Override
    public GifViewHolder onCreateViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    @Override
    public void bindHolder(GifViewHolder holder, Emotion emotion, int position) {
        // Looks the item up by position in the backing list instead of using the emotion argument.
        Emotion gifInfo = getItems().get(position);
        holder.gifView.loadUrl(gifInfo.url);
    }

    public GifViewHolder createViewHolder(ViewGroup parent) {
        return new GifViewHolder(parent.getContext());
    }

    public void toDataPosition(int userId){
        selectedUserId = userId;
    }

    final class GifViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final GlideView gifView;

        public GifViewHolder(Context context) {
            super(View.inflate(context, R.layout.item_gif_video_list, null));
            gifView = (GlideView) itemView.findViewById(R.id.gif_drawee);
            // Four square cells per screen row
            int width = ScreenUtils.getScreenWidth() / 4;
            // Width and height are both a quarter of the screen width, so 1080 px gives 270 by 270
            // px cells.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(width, width));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it reflects inserts or removals made
            // after the holder was bound.
            int pos = getAdapterPosition();
            final Emotion gifInfo = getItems().get(pos);
            GifDetailsFragment gifDetailsFragment = new GifDetailsFragment();
            // Both arguments go onto the same fragment before it is pushed. The pushing line needs
            // the view's context to be a PageHost, or the cast fails.
            FragmentArgsBuilder.of(gifDetailsFragment).withParcelable("gif_details_info",gifInfo);
            FragmentArgsBuilder.of(gifDetailsFragment).withInt("gif_details_user_id",selectedUserId);
            ((PageHost) v.getContext()).getPageFragmentHelper().pushPage(gifDetailsFragment);
        }
    }
}
