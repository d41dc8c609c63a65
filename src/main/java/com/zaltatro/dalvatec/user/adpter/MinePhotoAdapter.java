/*
 * Lays out a user's photos as square cells, optionally followed by one add-photo cell. Type 0
 * cells show a photo from a remote URL or a local file path. Type 1 covers any position past the
 * last photo and shows the add drawable. Every cell's image view shares the listener set through
 * setOnItemClickListener, and photo cells carry their position as a tag so that listener can tell
 * them apart. updatePhotos swaps the list and limits, and movePhoto reorders the list in place.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.DeviceUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class MinePhotoAdapter extends RecyclerView.Adapter<MinePhotoAdapter.MinePhotoViewHolder> {
    /**
     * Gap sizes in pixels, used only in the cell width calculation.
     */
    public static final int horizontalSpacing = FormatUtils.dpToPx(10);
    public static final int verticalSpacing = FormatUtils.dpToPx(10);

    private View.OnClickListener clickListener;
    private List<String> photos;
    private boolean showAddButton;
    /**
     * Photo count below which the add cell is shown. getItemCount replaces a zero value with 8.
     */
    private int maxCount;


    public MinePhotoAdapter(List<String> photos, boolean showAddButton) {
        this.photos = photos;
        this.showAddButton = showAddButton;
    }


    @Override
    public int getItemViewType(int position) {
        // Positions past the photo list can only be the single add slot counted by getItemCount.
        return position < photos.size() ? 0 : 1;
    }

    @Override
    public MinePhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_video_list, parent, false);
        // Subtracts three horizontal and two vertical gaps from the screen width, then divides by
        // four. At 1080 px with 10 dp equal to 30 px, that is (1080 - 90 - 60) / 4 = 232 px per
        // side.
        final int width = (DeviceUtils.getScreenWidth() - horizontalSpacing * 3 - verticalSpacing * 2) / 4;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = width;
        view.setLayoutParams(layoutParams);

        MinePhotoViewHolder minePhotoViewHolder = new MinePhotoViewHolder(view);
        // The add cell's image is set once here at creation, because onBindViewHolder skips type
        // 1.
        if (viewType == 1) {
            minePhotoViewHolder.photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            minePhotoViewHolder.photoView.setImageResource(R.drawable.editpage_btn_add_photos);
        }

        return minePhotoViewHolder;
    }

    @Override
    public void onBindViewHolder(MinePhotoViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType != 1) {
            // The tag lets the shared click listener find which photo was tapped. The add cell
            // never gets one.
            holder.photoView.setTag(position);
            final String s = photos.get(position);
            // Strings starting with http, including https, go to the loader unchanged. Anything
            // else is treated as a file path.
            if (s.startsWith("http")) {
                holder.photoView.setImageURI(s);
            } else {
                holder.photoView.setImageURI(Uri.fromFile(new File(s)));
            }
        }

        // Set on every bind, so a listener changed after a cell was created still reaches it once
        // the cell is rebound.
        holder.photoView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        int size = photos.size();
        // A zero limit, as before the first updatePhotos call, becomes 8 and stays that way.
        if (maxCount == 0) {
            maxCount = 8;
        }

        // Extra slot for the "add" button while below the limit
        if (size < maxCount && showAddButton) {
            size++;
        }
        return size;
    }

    public void setOnItemClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void updatePhotos(List<String> photos, boolean showAddButton, int maxCount) {
        this.photos = photos;
        this.showAddButton = showAddButton;
        this.maxCount = maxCount;
        notifyDataSetChanged();
    }

    public void movePhoto(int fromPos, int toPos) {
        // Both positions must index existing photos, so the add cell can never be a source or a
        // target.
        if (fromPos >= 0 && toPos >= 0 && fromPos < photos.size() && toPos < photos.size()) {
            notifyItemMoved(fromPos, toPos);
            // Removing and then inserting at toPos shifts the items in between by one. For
            // example, moving from 0 to 2 in [a, b, c] gives [b, c, a].
            this.photos.add(toPos, this.photos.remove(fromPos));
        }
    }

    public static class MinePhotoViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView photoView;
        private final ImageView labelView;

        public MinePhotoViewHolder(View itemView) {
            super(itemView);

            photoView = (SimpleDraweeView) itemView.findViewById(R.id.img);
            labelView = (ImageView) itemView.findViewById(R.id.label);
        }
    }
}
