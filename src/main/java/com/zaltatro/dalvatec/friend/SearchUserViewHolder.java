/*
 * One row of a user list: it binds the avatar and nickname of its SearchUser, and a click opens
 * that user's page through Navigator, passing MediaPreviewActivity's class.
 */
package com.zaltatro.dalvatec.friend;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.dalvatec.freso.ImageDraweeView;
import com.dalvatec.record.video.MediaPreviewActivity;
import com.dalvatec.recyclerview.holder.BaseViewHolder;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.home.entity.SearchUser;
import com.zaltatro.dalvatec.utils.Navigator;

public class SearchUserViewHolder extends BaseViewHolder<SearchUser> {


    public SearchUserViewHolder(Context context, int resId) {
        super(context, resId);
        // getData is read at click time, so after the holder is rebound a click opens the user now
        // shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.startUserActivity(getContext(), getData(), MediaPreviewActivity.class);
            }
        });
    }


    @Override
    protected void bindData() {
        // The views are looked up on every bind, and the icon must be a ImageDraweeView or this
        // cast throws.
        ImageDraweeView imageView = (ImageDraweeView) findView(R.id.icon);
        TextView nameView = (TextView) findView(R.id.name);

        // Both fields are read from the current item on each bind, so a reused row shows the new
        // user.
        imageView.setImageURI(getData().logo_image_addr);
        nameView.setText(getData().nickname);
    }
}
