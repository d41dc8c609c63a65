/*
 * Shows the video list passed under "INFO" as a stack of swipeable cards, each displaying a cover
 * image. The swipeLeft and swipeRight buttons trigger the same swipes in code. When the swipe view
 * reports removeFirstCard, the adapter drops index 0, so the next card moves to the top. The
 * remaining fling, click and touch callbacks do nothing.
 */
package com.zaltatro.dalvatec.home.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.user.entity.VideoInfo;
import com.zaltatro.dalvatec.view.swipe.SwipeFlingAdapterView;

import java.util.ArrayList;
import java.util.Collection;

public class SwipeFragment extends BaseDalvatecPageFragment implements View.OnClickListener, SwipeFlingAdapterView.OnFlingListener, SwipeFlingAdapterView.OnItemClickListener {
    private ArrayList<VideoInfo>videos;
    private SwipeFlingAdapterView swipeView;
    private CardAdapter adapter;

    @Override
    protected boolean isArgumentsValid(Bundle bundle) {
        // Read before the views exist; initViews copies this list into the adapter.
        videos= bundle.getParcelableArrayList("INFO");
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        initViews();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.swape_card_fragment,null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.swipeLeft:
                swipeView.swipeLeft();
                break;
            case R.id.swipeRight:
                swipeView.swipeRight();
                break;
        }
    }

    @Override
    public void onItemClicked(View view) {

    }

    @Override
    public void removeFirstCard() {
        // The top card is always adapter index 0, so the first item is the one removed.
        adapter.removeItem(0);
    }

    @Override
    public void onLeftCardExit(Object o) {

    }

    @Override
    public void onRightCardExit(Object o) {

    }

    @Override
    public void onAboutToEmpty(int i) {
    }

    private class CardAdapter extends BaseAdapter{
        ArrayList<VideoInfo>items=new ArrayList<>();
        public CardAdapter() {

        }

        public void removeItem(int index){
            // Out-of-range indexes are ignored, so removeItem(0) on an empty list does nothing.
            if(index>-1&&index<items.size()){
                items.remove(index);
                notifyDataSetChanged();
            }
        }

        public void addItems(Collection<VideoInfo> collection){
            // Notifies only when the list was empty before. Items appended to a non-empty list
            // show up at the next notifyDataSetChanged, for example the one made by removeItem.
            if(isEmpty()) {
                items.addAll(collection);
                notifyDataSetChanged();
            }else{
                items.addAll(collection);
            }
        }

        public VideoInfo getVideo(int index){
            // Gives null for an empty list, but a non-empty list with an index past its end still
            // throws from get.
            return items==null||items.size()==0?null:items.get(index);
        }
        @Override
        public int getCount() {
            Log.e("ss", "size:" +items.size());
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getVideo(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so after the first card is removed every id shifts
            // down by one.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new card view stores its holder in its tag, and recycled views read the holder
            // back instead of searching again.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.swape_card_new_item, parent, false);

                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.portraitView = (SimpleDraweeView) convertView.findViewById(R.id.portrait);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.portraitView.setImageURI(items.get(position).cover_url);
            return convertView;
        }

        @Override
        public boolean isEmpty(){
            return items.isEmpty();
        }
    }


    @Override
    public void onItemTouch(MotionEvent motionEvent, View view, Object o) {
    }

    @Override
    public void onScroll(float v, float v1) {

    }

    private void initViews(){
        float density=getResources().getDisplayMetrics().density;
        swipeView = (SwipeFlingAdapterView) findViewById(R.id.swipe_view);
        // The adapter is created and filled only when the layout contains swipe_view.
        if(swipeView!=null){
            swipeView.setIsNeedSwipe(true);
            swipeView.setFlingListener(this);
            swipeView.setOnItemClickListener(this);
            adapter=new CardAdapter();
            adapter.addItems(videos);
            swipeView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }

        findViewById(R.id.swipeLeft).setOnClickListener(this);
        findViewById(R.id.swipeRight).setOnClickListener(this);
    }

    private static class ViewHolder {
        SimpleDraweeView portraitView;
    }
}
