/*
 * Binds a list of SegmentItem entries to RecyclerView rows, each showing a cover bitmap, a
 * selection mark and, depending on the view mode, either a speed icon or a rounded seconds label.
 * Selection is kept both as an index here and as the selected flag on each item.
 * setSelectedPosition updates both and rebinds every row. A row click reads the item stored as the
 * view's tag during binding and passes it to the registered listener, so the listener gets the
 * item last bound to that row.
 */
package com.dalvatec.record.edit;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvatec.record.R;

import java.math.BigDecimal;
import java.util.List;

public class SegmentAdapter extends RecyclerView.Adapter {
    private ScaleAnimation selectScaleAnimation;
    /**
     * Set by setSelectedPosition and cleared by the first selected row bound after it, so the
     * scale animation plays once per selection change rather than on every rebind.
     */
    private boolean needsAnimation;
    private List<SegmentItem> segments;
    /**
     * -1 means nothing is selected; any other value is an index into segments.
     */
    private int selectedPosition=-1;
    /**
     * 1 shows the speed icon, 2 shows the duration label, and any other value hides both. It is
     * read only at bind time and setViewMode does not notify, so a change shows after the next
     * rebind.
     */
    private int viewMode;
    private OnSegmentClickListener segmentClickListener;
    public interface OnSegmentClickListener{
        void onSegmentClick(SegmentItem segmentItem);
    }
    public SegmentAdapter(List<SegmentItem> segments) {
        this.segments=segments;
        // Scales from 1.0 to 1.1 on both axes with the pivot at half the view's own width and
        // height; the one instance is shared by every row.
        selectScaleAnimation=new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        selectScaleAnimation.setDuration(300);

    }
    public SegmentItem getSelectedSegment(){
        // Returns null while no segment is selected.
        return selectedPosition==-1?null:segments.get(selectedPosition);
    }
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setOnSegmentClickListener(OnSegmentClickListener segmentClickListener) {
        this.segmentClickListener = segmentClickListener;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Clears the flag on the old item before setting it on the new one, so at most one item is
     * marked, then rebinds all rows; passing -1 clears the selection. Example: moving from 2 to 5
     * unflags item 2, flags item 5 and arms the animation; calling again with 5 flags it again but
     * leaves needsAnimation false.
     */
    public void setSelectedPosition(int selectedPosition) {
        if(this.selectedPosition!=-1){
            segments.get(this.selectedPosition).selected=false;
        }
        if(selectedPosition!=-1){
            segments.get(selectedPosition).selected=true;
        }
        needsAnimation=selectedPosition!=-1&&selectedPosition!=this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }
    /**
     * Indexed by the ordinal of the part's speed; the first three ordinals all map to the 1x icon,
     * and there are nine entries in all.
     */
    private final int[] speedIconIds={R.drawable.dalvatec_video_speed_sections_img_1x,
            R.drawable.dalvatec_video_speed_sections_img_1x,
            R.drawable.dalvatec_video_speed_sections_img_1x,
            R.drawable.dalvatec_video_speed_sections_img_minus_4x,
            R.drawable.dalvatec_video_speed_sections_img_minus_2x,
            R.drawable.dalvatec_video_speed_sections_img_2x,
            R.drawable.dalvatec_video_speed_sections_img_4x,
            R.drawable.dalvatec_video_speed_sections_img_6x,
            R.drawable.dalvatec_video_speed_sections_img_8x};

    public List<SegmentItem> getSegments() {
        return segments;
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        SegmentItem item=segments.get(position);
        SegmentViewHolder holder= (SegmentViewHolder) h;
        // The click listener created in onCreateViewHolder reads this tag, so it must be set on
        // every bind as rows are recycled.
        holder.itemView.setTag(item);
        holder.coverView.setImageBitmap(item.part.cover);
        if(item.selected){
            holder.selectSignView.setVisibility(View.VISIBLE);
            // The first selected row bound consumes the flag, so later rebinds of the same item
            // don't replay the animation.
            if(needsAnimation){
                holder.selectSignView.startAnimation(selectScaleAnimation);
                needsAnimation=false;
            }
        }else{
            holder.selectSignView.setVisibility(View.GONE);
        }

        // 1: show speed icon, 2: show duration
        switch (viewMode){
            case 1:
                holder.speedView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);
                holder.speedView.setImageResource(speedIconIds[item.part.getSpeed().ordinal()]);
                break;
            case 2:
                holder.speedView.setVisibility(View.GONE);
                // The time label is hidden when the part has no cover.
                if(item.part.cover!=null) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    // Duration is in milliseconds: 2400 becomes 2.4 s, rounds half up to 2 and
                    // shows 00:02, while 400 rounds to 0 and is raised to 1, showing 00:01.
                    float second = item.part.duration / 1000.0f;
                    BigDecimal b = new BigDecimal(second);
                    int f1 =b.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
                    if(f1<1){
                        f1=1;
                    }
                    String secStr;
                    // Single digits are padded to two so the seconds part always has two
                    // characters.
                    if(f1<10){
                        secStr ="0"+ f1;
                    }else{
                        secStr = ""+f1;
                    }
                    holder.timeView.setText("00:"+secStr);
                }else{
                    holder.timeView.setVisibility(View.GONE);
                }
                break;
            default:
                holder.speedView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.dalvatec_item_segment,parent,false);
        // One listener per created view; it reads the tag at click time instead of capturing an
        // item, because the holder is later bound to other positions.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(segmentClickListener!=null){
                    SegmentItem segmentItem= (SegmentItem) v.getTag();
                    segmentClickListener.onSegmentClick(segmentItem);
                }
            }
        });

        return new SegmentViewHolder(itemView);
    }

    private class SegmentViewHolder extends RecyclerView.ViewHolder{
        public ImageView coverView;
        public ImageView selectSignView;
        public ImageView speedView;
        public TextView timeView;

        public SegmentViewHolder(View itemView) {
            super(itemView);
            coverView= (ImageView) itemView.findViewById(R.id.dalvatec_cover);
            selectSignView= (ImageView) itemView.findViewById(R.id.dalvatec_select_sign);
            speedView= (ImageView) itemView.findViewById(R.id.dalvatec_speed);
            timeView= (TextView) itemView.findViewById(R.id.dalvatec_time);
        }
    }
}
