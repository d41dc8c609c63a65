/*
 * Shows a list of personal tags for one category and hands back the user's choice.
 * isArgumentsValid reads the key, the category string and the user info from the bundle;
 * initViewOnAnimEnd picks the title, the item type and the preselected tags from them, then loads
 * the list through a BaseTemplate driven by the same param. When the list arrives, entries whose
 * id matches a preselected tag are marked chosen. The title bar's right button gathers each item
 * still marked chosen and passes them, with the category and key, to the callback from
 * setLabelCallback before closing the page.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.zaltatro.dalvatec.R;
import com.zaltatro.dalvatec.basics.BaseDalvatecPageFragment;
import com.zaltatro.dalvatec.basics.BaseTemplate;
import com.zaltatro.dalvatec.http.OkHttpData;
import com.zaltatro.dalvatec.user.adpter.PersonalTagAdapter;
import com.zaltatro.dalvatec.user.entity.ChooseLabelParam;
import com.zaltatro.dalvatec.user.entity.LabelList;
import com.zaltatro.dalvatec.user.entity.PersonalTag;
import com.zaltatro.dalvatec.user.entity.ResultUserInfo;
import com.zaltatro.dalvatec.user.model.UserModel;
import com.zaltatro.dalvatec.view.TitleBarHelper;

import java.util.ArrayList;
import java.util.List;

public class ChooseLabelFragment extends BaseDalvatecPageFragment {
    /**
     * Filled from the bundle and also given to the list template as its parameter object, so key
     * and tag travel with the load.
     */
    private ChooseLabelParam param = new ChooseLabelParam();
    private DalvaTecRecyclerView recyclerView;
    private PersonalTagAdapter adapter;
    private LabelChooseCallback labelCallback;
    /**
     * Preselected tags, set in initViewOnAnimEnd and read when the list result arrives.
     */
    private List<PersonalTag> tags;
    public interface LabelChooseCallback {
        void onLabelsChosen(List<PersonalTag> tagList, String type, int labelKey);
    }

    /**
     * Must be set before the save button is pressed, since the click handler calls it directly.
     */
    public void setLabelCallback(LabelChooseCallback labelCallback) {
        this.labelCallback = labelCallback;
    }

    @Override
    protected boolean isArgumentsValid(Bundle savedInstanceState) {
        // key defaults to -1 when absent; the bundle must be non-null because it is read without a
        // check. The arguments are always accepted.
        param.key = savedInstanceState.getInt("key", -1);
        param.tag = savedInstanceState.getString("tag");
        param.data = (ResultUserInfo.data) savedInstanceState.getParcelable("user_info");
        return true;
    }

    @Override
    public void initViewOnAnimEnd(View view) {
        ButterKnife.bind(this, view);
        // 设置保存按钮点击
        TitleBarHelper.with(this).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects chosen items in adapter order; an empty list is still delivered when
                // nothing is chosen.
                List<PersonalTag> adapterItems = adapter.getItems();
                List<PersonalTag> choosedItems = new ArrayList<>();
                for (PersonalTag item : adapterItems) {
                    if (item.isChoose) {
                        choosedItems.add(item);
                    }
                }
                labelCallback.onLabelsChosen(choosedItems, param.tag, param.key);
                popPageOrFinish();
            }
        });

        List<PersonalTag> list = new ArrayList<>();

        int itemType = 0;
        // 根据从参数里取出的key和当前是什么用户选择标签，设置标题栏
        switch (param.tag) {
            case "hobby":
                // There is no break, so when several entries share the key the last match sets
                // both the tags and the title.
                for (LabelList hobby : param.data.hobby_list) {
                    if (hobby.id == param.key) {
                        tags = hobby.tags;
                        TitleBarHelper.with(this).setTitle(hobby.name);
                    }
                }
                adapter = new PersonalTagAdapter(list);
                break;
            case "tag":
                // Same lookup as the hobby case, but with item type 1 for the adapter.
                itemType = 1;
                for (LabelList hobby : param.data.hobby_list) {
                    if (hobby.id == param.key) {
                        tags = hobby.tags;
                        TitleBarHelper.with(this).setTitle(hobby.name);
                    }
                }
                break;
            case "job":
                // 默认选中的一个tag直接生成传入
                itemType = 1;
                TitleBarHelper.with(this).setTitle("行业");
                // Only the id is set, which is all the id matching on load needs.
                tags = new ArrayList<>();
                PersonalTag personalTag = new PersonalTag();
                personalTag.id = param.key;
                tags.add(personalTag);
                break;
        }
        // This adapter, built with the chosen item type, is the one the list uses.
        adapter = new PersonalTagAdapter(list, itemType);

        // The same list instance backs both the adapter and the template. Loading starts at page 0
        // with refresh and load-more off, so the one page is asked for below.
        recyclerView = new BaseTemplate<PersonalTag>(this, getModel(UserModel.class)) {
            @Override
            public void onLoadMoreResult(OkHttpData result) {
                // 将加载结果中与已选标签id相同的项标为选中
                List<PersonalTag> tagList = (List<PersonalTag>) result.getBody();
                if (tagList != null) {
                    // Example: preselected ids 3 and 7 against loaded ids 1, 3, 5, 7 mark items 3
                    // and 7; the inner break stops at the first loaded item with a matching id.
                    for (PersonalTag tag : tags) {
                        for (PersonalTag adapterTag : tagList) {
                            if (tag.id == adapterTag.id) {
                                adapterTag.isChoose = true;
                                adapter.setSelectedTag(adapterTag);
                                break;
                            }
                        }
                    }
                }
                // Marking runs before the base handling is called, so the items are already
                // flagged when it gets them.
                super.onLoadMoreResult(result);
            }
        }
                .dataList(list)
                .param(param)
                .pageIndex(0)
                .tag(ChooseLabelFragment.class.hashCode())
                .createLinearList()
                .setAdapter(adapter)
                .setShowRefresh(false)
                .setShowLoadMore(false)
                .setShowEmpty(true)
                .build();
        // Its result comes back through the onLoadMoreResult override above.
        recyclerView.startLoadMore();
    }

    @Override
    public View onBaseCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_choose_label, null, false);
    }
}
