/*
 * Shows a five-column grid of either the user's own emotions or their collected ones, each with a
 * checkbox, and deletes the checked ones through a server call. Once the view is ready, it binds
 * the click handlers, builds the grid over the shared emotions list, creates the IM callback and
 * then requests the emotion list. The callback's onEmotionsLoaded refills that list and notifies
 * the adapter. Selection lives in each Emotion's isCheck field: row clicks set it and delete()
 * reads it. After a successful delete the list is requested again, so the grid matches the server.
 */
package com.zaltatro.dalvatec.message.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.dalvatec.recyclerview.a.ClickableItemAdapter;
import com.dalvatec.recyclerview.a.ItemCallback;
import com.dalvatec.recyclerview.b.GridRecyclerBuilder;
import com.dalvatec.utils.ToastHelper;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.dalvatec.utils.DeviceUtils;
import com.zaltatro.dalvatec.glide.GlideView;
import com.zaltatro.dalvatec.home.model.HomeModel;
import com.zaltatro.dalvatec.http.OkHttpCallback;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.http.RequestMap;
import com.zaltatro.dalvatec.message.entity.chat.Emotion;
import com.zaltatro.dalvatec.message.entity.chat.EmotionInfo;
import com.zaltatro.dalvatec.message.model.IMCallBackImpl;
import com.zaltatro.dalvatec.message.model.IMModel;
import com.zaltatro.dalvatec.provider.UserSession;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DeleteEmotionFragment extends BaseDalvatecPageFragment {
    private IMCallBackImpl callback;
    /**
     * Read from the "id" argument. Only Emotion.IS_MY_EMOTION selects the user's own emotions; any
     * other value, including the default 0, selects collected ones.
     */
    private int listType;
    private int columnWidth;
     private DalvaTecRecyclerView recyclerView;
    /**
     * Backs the grid adapter and is refilled in place with clear and addAll, so the adapter keeps
     * the same list reference.
     */
    List<Emotion> emotions = new ArrayList<>();
    private void initCallback() {
        callback = new IMCallBackImpl(this) {
            @Override
            public void onEmotionsLoaded(EmotionInfo emotionInfo) {
                // Cleared first, so a group whose emotion list is null leaves the grid empty
                // rather than showing the previous load.
                emotions.clear();
                if (listType == Emotion.IS_MY_EMOTION) {
                    if (emotionInfo.my_emotion.emotion != null) {
                        emotions.addAll(emotionInfo.my_emotion.emotion);
                    }

                }else {
                    if (emotionInfo.collect_emotion.emotion!=null) {
                        emotions.addAll(emotionInfo.collect_emotion.emotion);
                    }
                }
                // Required because the list was changed in place; without this the grid keeps
                // showing stale cells.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

        };
    }

    @Override
    protected boolean isArgumentsValid(Bundle arguments) {
        // Captured before delegating, since the listType field decides which group
        // onEmotionsLoaded copies in.
        listType = arguments.getInt("id");
        return super.isArgumentsValid(arguments);
    }

    @OnClick(R.id.back)
    public void back() {
        popPageOrFinish();
    }

    @OnClick(R.id.done)
    public void delete() {
        RequestMap requestMap = new RequestMap();
        String keys = "";
        // Joins the keys of checked emotions with a trailing comma each, e.g. checked keys 12 and
        // 34 give "12,34,".
        for (Emotion emotion : emotions) {
            if (emotion.isCheck) {
                keys = keys + emotion.key + ",";
            }
        }
        // With nothing checked the string stays empty, so the user is asked to choose emotions to
        // delete and no request is sent.
        if (keys.length() < 2) {
                ToastHelper.showText("请选择要删除的表情");
            return;
        } else {
            // Strips the final comma, turning "12,34," into "12,34" for the "ids" parameter.
            keys = keys.substring(0, keys.length() - 1);
            requestMap.put("ids", keys);
        }
        requestMap.buildToken_datelineParams();
        getModel(HomeModel.class).getUserServer().cancelEmotionCollect(requestMap).enqueue(new OkHttpCallback<String>() {
            @Override
            protected void onResponseResult(OkHttpData<String> response) {
                // On failure only a server-error toast is shown, and the list and check marks are
                // left as they were.
                if (response.isSuccessful()) {
                  ToastHelper.showText("删除成功");
                    // Reloads with the same 0..200 range used at start; onEmotionsLoaded then
                    // rebuilds the list.
                    getModel(IMModel.class).getChatEmotionList(0, 200);
                } else {
                    ToastHelper.showText("服务器开小差了");
                }
            }
        });
    }

    @Override
    public void initViewOnAnimEnd(View contentView) {
        ButterKnife.bind(this, contentView);
        TextView title = (TextView) findViewById(R.id.title);
        // The title shows the nickname only when one exists; otherwise the layout's own text
        // stays.
        if (UserSession.getNickName() != null) {
            title.setText(UserSession.getNickName());
        }
        DalvaTecRecyclerView rv = (DalvaTecRecyclerView) findViewById(R.id.content_list);
        columnWidth = DeviceUtils.getScreenWidth() / 5;
        // The grid uses five spans, one cell per fifth of the screen width, matching columnWidth.
        recyclerView = new GridRecyclerBuilder(rv).setSpanCount(5).setAdapter(new ClickableItemAdapter<>(emotions, new ItemCallback<Emotion>(R.layout.item_delete_emotion) {
            @Override
            public void onItemCreated(UltimateRecyclerviewViewHolder createdHolder) {

            }
            @Override
            public void onItemBound(UltimateRecyclerviewViewHolder holder, final Emotion emotion, int position) {
                GlideView emotionIv  = (GlideView) holder.findViewByIdEfficient(R.id.emotion);
                CheckBox checkBox = (CheckBox) holder.findViewByIdEfficient(R.id.checkbox);
               // The listener is set on every bind, so the recycled checkbox always writes to the
               // emotion currently bound to it, keeping isCheck in step with what the user tapped.
               checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        emotion.isCheck = cb.isChecked();
                    }
                });
                // Restores the check mark from the model on each bind, so recycled cells don't
                // carry another emotion's state. setChecked does not fire the click listener.
                checkBox.setChecked(emotion.isCheck);
                emotionIv.loadUrl(emotion.url);
                holder.getView().setTag(emotion);
            }

            @Override
            public void onItemClick(UltimateRecyclerviewViewHolder holder) {
                CheckBox cb = (CheckBox) holder.findViewByIdEfficient(R.id.checkbox);
                // performClick toggles the box and runs its click listener, so tapping anywhere on
                // the cell updates isCheck just as tapping the box does.
                cb.performClick();
            }
        })).build();
        // The callback is set up only after recyclerView exists, because onEmotionsLoaded notifies
        // its adapter.
        initCallback();
        getModel(IMModel.class).getChatEmotionList(0, 200);
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        // Inflated without a parent; the base fragment handles attaching the returned view.
        return inflater.inflate(R.layout.fragment_delete_emotion, null);
    }
}
