/*
 * Shows a row of user avatars, marking one selected position with a visible selection view. A tap
 * reads the position stored as the item view's tag at bind time, makes it the selection, tells the
 * OnUserSelectedListener and redraws every row. setSelectedPosition changes the selection and
 * redraws without calling the listener.
 */
package com.zaltatro.dalvatec.user.adpter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.home.entity.SearchUser;

import java.util.List;

public class SearchUserAdapter extends RecyclerView.Adapter<SearchUserAdapter.UserViewHolder> {
    private OnUserSelectedListener userSelectedListener;
    /**
     * Starts at 0, so the first user shows as selected until another position is set.
     */
    private int selectedPosition;
    private List<SearchUser> users;

    public SearchUserAdapter(List<SearchUser> users) {
        this.users = users;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fan_head, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the Integer set in onBindViewHolder, unboxed to int.
                int position = (int) v.getTag();
                selectedPosition = position;
                // setOnUserSelectedListener must be called before any tap reaches here.
                userSelectedListener.onUserSelected(position);

                notifyDataSetChanged();
            }
        });
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        SearchUser user = users.get(position);
        holder.photoView.setImageURI(user.logo_image_addr);
        if(position == selectedPosition) {
            holder.selectedView.setVisibility(View.VISIBLE);
            // Both branches reset scale and translation to their defaults, which clears any
            // animation left on a recycled view. Only the selection view's visibility differs.
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
            holder.itemView.setTranslationY(0);
        }else {
            holder.selectedView.setVisibility(View.INVISIBLE);
            holder.itemView.setScaleX(1f);
            holder.itemView.setScaleY(1f);
            holder.itemView.setTranslationY(0);
        }

        // Refreshed on every bind, so a recycled view reports its current position.
        holder.itemView.setTag(position);
    }

    /**
     * Replaces the list but keeps selectedPosition. If the new list is shorter, no row shows as
     * selected.
     */
    public void setUsers(List<SearchUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnUserSelectedListener(OnUserSelectedListener userSelectedListener) {
        this.userSelectedListener = userSelectedListener;
    }

    public interface OnUserSelectedListener {
        void onUserSelected(int position);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        private final SimpleDraweeView photoView;
        private final View selectedView;

        public UserViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.img);
            selectedView = itemView.findViewById(R.id.is_select);
        }
    }
}
