/*
 * Handles recommended-follow events for one guest header holder, testing whether an event came
 * from GuestFragment, matched by its class hash code, while that holder is still uninitialized.
 */
package com.zaltatro.dalvatec.user.holder;

import com.zaltatro.dalvatec.home.model.HomeInterface;
import com.zaltatro.dalvatec.user.entity.UserRecommendInfo;
import com.zaltatro.dalvatec.user.fragment.GuestFragment;

class GuestHeaderCallback extends HomeInterface.HomeCallBack{

    /**
     * Must be assigned before any callback arrives, since onRecommendFollow reads
     * holder.initialized with no null check.
     */
    GuestHeaderViewHolder holder;

    protected GuestHeaderCallback() {
        super(null);
    }

    @Override
    public void onRecommendFollow(int from, int want2Follow, int netFollowed, UserRecommendInfo followed) {
        if (from == GuestFragment.class.hashCode() && !holder.initialized) {
        }
    }
}
