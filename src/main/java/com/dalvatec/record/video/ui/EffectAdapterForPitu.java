/*
 * Shows face-effect entries as pages of up to eight in a ViewPager, four per row. Loading starts
 * in bindViews or on a retry: it fetches the resource list and keeps entries with status 1. A
 * model task marks which ones are already on disk, then puts a default "original" entry first and
 * sizes the page-dot indicator. If nothing is available, it shows a network or service error page
 * whose tap reloads. Tapping an entry applies its filter to the camera view or starts one download
 * for it, tracked in pendingFaces, and the shared selectedView decides whether a finished download
 * still applies its filter.
 */
package com.dalvatec.record.video.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalvatec.api.DataCallback;
import com.dalvatec.api.ProgressCallback;
import com.dalvatec.app_framework.PageHelper;
import com.dalvatec.app_framework.model.ModelManager;
import com.dalvatec.app_framework.model.SimpleModelTask;
import com.dalvatec.draft.ApiProvider;
import com.dalvatec.effect.DialogHelper;
import com.dalvatec.record.R;
import com.dalvatec.record.video.entity.FaceResource;
import com.dalvatec.record.video.model.DalvaTecMediaPublicModel;
import com.dalvatec.record.video.widget.ErrorPageListener;
import com.dalvatec.utils.FormatUtils;
import com.dalvatec.utils.EditTextUtils;
import com.dalvatec.utils.NetworkUtils;
import com.dalvatec.utils.ToastHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.ttpic.MyCameraViewTex;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapterForPitu extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnClickListener, ErrorPageListener {
    private Context host;
    private EffectSelectListener listener;
    private BezierLinearPointsView pointsView;
    /**
     * The item currently highlighted. It is read by onClick, by download callbacks to check the
     * entry is still chosen, and by FacePage when preselecting.
     */
    private ViewGroup selectedView;
    private RecordEditListener tipsPage;
    private final MyCameraViewTex cameraView;
    /**
     * When non-null, FacePage preselects the entry whose hash matches it, ignoring case, instead
     * of the default entry.
     */
    private String selectedHash = null;
    private final List<FaceResource.FaceData> faces = new ArrayList();
    /**
     * Entries whose download is in progress, so repeated taps start only one download each. Access
     * is guarded by this list's own monitor because download callbacks also remove from it.
     */
    private final List<FaceResource.FaceData> pendingFaces = new ArrayList();
    /**
     * Built pages keyed by position, reused by instantiateItem so an item's selection and loading
     * state survive being scrolled out.
     */
    private final SparseArray<View> pageViews = new SparseArray<>();
    /**
     * Child positions inside one item view, used by FacePage to fill it and by onClick to switch
     * the prompt and loading indicators.
     */
    private final int imageIndex = 0;
    private final int nameIndex = 1;
    private final int promptIndex = 2;
    private final int loadingIndex = 3;

    /**
     * Receives the chosen entry's hash, or null when the default entry is chosen.
     */
    public interface EffectSelectListener {
        boolean onEffectSelected(String str);
    }

    public EffectAdapterForPitu(Context context, MyCameraViewTex videoView) {
        this.host = context;
        this.cameraView = videoView;
    }

    private void loadFaceResources() {
        ApiProvider.getFaceApi().loadFaceResource(this.host, new ProgressCallback<FaceResource>() {
            @Override // com.dalvatec.api.ProgressCallback
            public void onResult(final FaceResource data) {
                final List<FaceResource.FaceData> loaded = new ArrayList<>();
                for (FaceResource.FaceData faceData : data.face_resource) {
                    // Only entries with status 1 are offered. Any other status is dropped before
                    // the disk check.
                    if (faceData.status == 1) {
                        loaded.add(faceData);
                    }
                }
                // The error page appears only when both the earlier list and this result are
                // empty. A first load with no status-1 entries shows it, while a reload after a
                // successful load goes through the task.
                if (EffectAdapterForPitu.this.faces.size() + loaded.size() > 0) {
                    ModelManager.getManager().getModel(EffectAdapterForPitu.this.host, DalvaTecMediaPublicModel.class).getModelHandler().submitSimpleTask(new SimpleModelTask<List<FaceResource.FaceData>>() {
                        @Override // com.dalvatec.app_framework.model.SimpleModelTask
                        public List<FaceResource.FaceData> call() {
                            for (FaceResource.FaceData faceData2 : loaded) {
                                // Marks each entry by whether its file is already downloaded. This
                                // drives the prompt icon FacePage shows.
                                faceData2.exists = DialogHelper.isDownloaded(faceData2.hash);
                            }
                            return loaded;
                        }

                        @Override // com.dalvatec.app_framework.model.SimpleModelTask
                        public void runInForeground(List<FaceResource.FaceData> result) {
                            // Removes the loading overlay that bindViews put up.
                            EffectAdapterForPitu.this.tipsPage.hideTipsPage();
                            FaceResource.FaceData faceData2 = new FaceResource.FaceData();
                            faceData2.img_url = EditTextUtils.resourceUri(R.drawable.dalvatec_recordpage_pop_effect_img_original).toString();
                            faceData2.name = "原始";
                            faceData2.isDefault = true;
                            // The "original" entry is always inserted at index 0 after the
                            // download check, so it is never looked up on disk. result is added
                            // to faces here, so getCount includes it: 7 loaded faces plus this one
                            // fill exactly 1 page.
                            EffectAdapterForPitu.this.faces.addAll(result);
                            EffectAdapterForPitu.this.faces.add(0, faceData2);
                            // count is the number of pages, not entries, so the indicator gets one
                            // dot per page.
                            int count = EffectAdapterForPitu.this.getCount();
                            EffectAdapterForPitu.this.pointsView.setVisibility(View.VISIBLE);
                            EffectAdapterForPitu.this.pointsView.setCount(count);
                            // Each dot gets 20dp of width and the strip is 15dp high. With 9
                            // entries there are 2 pages, so the strip is 40dp wide in pixels.
                            int width = FormatUtils.dpToPx(20.0f);
                            int height = FormatUtils.dpToPx(15.0f);
                            ViewGroup.LayoutParams lp = EffectAdapterForPitu.this.pointsView.getLayoutParams();
                            // New params are made only if the view has none yet. Width and height
                            // are set just below in either case.
                            if (lp == null) {
                                lp = new FrameLayout.LayoutParams(width * count, height);
                            }
                            lp.width = count * width;
                            lp.height = height;
                            EffectAdapterForPitu.this.pointsView.setLayoutParams(lp);
                            // Makes the ViewPager ask getCount again so the new pages appear.
                            EffectAdapterForPitu.this.notifyDataSetChanged();
                        }
                    });
                } else {
                    // Registering this adapter routes a tap on the service error page to
                    // onClickServiceErrorPage, which loads again.
                    EffectAdapterForPitu.this.tipsPage.setErrorPageListener(EffectAdapterForPitu.this);
                    // A reachable network points to a server-side problem, so the service page is
                    // shown. Otherwise the network page is shown. Both cover the effect pager.
                    if (NetworkUtils.isNetworkAvailable()) {
                        EffectAdapterForPitu.this.tipsPage.showServiceErrorPage(R.id.dalvatec_effect_pager_record);
                    } else {
                        EffectAdapterForPitu.this.tipsPage.showNetworkErrorPage(R.id.dalvatec_effect_pager_record);
                    }
                }
            }
        });
    }

    public void reload() {
        loadFaceResources();
    }

    /**
     * Loading starts only here and on reload, never in the constructor. The load result uses
     * pointsView and tipsPage, so both must be set before it arrives.
     */
    public void bindViews(BezierLinearPointsView pointsView, RecordEditListener tipsPage) {
        this.pointsView = pointsView;
        this.tipsPage = tipsPage;
        tipsPage.showLoadingOverView(R.id.dalvatec_effect_pager_record);
        loadFaceResources();
    }

    public void setListener(EffectSelectListener listener) {
        this.listener = listener;
    }

    public PageHelper.TipsPage createNetworkErrorPage() {
        return new PageHelper.TipsPage() {
            @Override // com.dalvatec.app_framework.PageHelper.TipsPage
            public void onCreateTipsPage(View view) {
                // Any tap on the whole inflated page retries the load.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        EffectAdapterForPitu.this.reload();
                    }
                });
            }

            @Override // com.dalvatec.app_framework.PageHelper.TipsPage
            public int onTipsPageLayoutId() {
                return R.layout.dalvatec_layout_face_effect_prompt_network;
            }
        };
    }

    public PageHelper.TipsPage createServiceErrorPage() {
        return new PageHelper.TipsPage() {
            @Override // com.dalvatec.app_framework.PageHelper.TipsPage
            public void onCreateTipsPage(View view) {
                // Retrying goes through onClickServiceErrorPage, which loads the list the same way
                // as reload.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        EffectAdapterForPitu.this.onClickServiceErrorPage();
                    }
                });
            }

            @Override // com.dalvatec.app_framework.PageHelper.TipsPage
            public int onTipsPageLayoutId() {
                return R.layout.dalvatec_layout_face_effect_prompt_service;
            }
        };
    }

    @Override // android.support.v4.view.PagerAdapter
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The page stays in pageViews and is added back by
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override // android.support.v4.view.PagerAdapter
    public int getCount() {
        // Pages hold 8 entries, so this is size divided by 8, rounded up. 17 entries give 2 full
        // pages plus 1, so 3, while 16 give exactly 2.
        int size = this.faces.size();
        if (size == 0) {
            return 0;
        }
        int pageCount = size / 8;
        if (size % 8 != 0) {
            return pageCount + 1;
        }
        return pageCount;
    }

    @Override // android.support.v4.view.PagerAdapter
    public Object instantiateItem(ViewGroup container, int position) {
        // Each position is built once. Page 2 of 17 entries covers indices 16 up to 17, so it
        // holds a single entry.
        FacePage page = (FacePage) this.pageViews.get(position);
        if (page == null) {
            int fromIndex = position * 8;
            page = new FacePage(this.host, this.faces.subList(fromIndex, Math.min(8 + fromIndex, this.faces.size())));
            this.pageViews.put(position, page);
        }
        container.addView(page);
        return page;
    }

    @Override // android.support.v4.view.PagerAdapter
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity of view and
        // key is enough.
        return view.equals(object);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(final View view) {
        // Only item views carry a FaceData tag. Clicks on untagged views are ignored.
        if (view.getTag() != null) {
            if (this.selectedView != null) {
                this.selectedView.setSelected(false);
            }
            final FaceResource.FaceData data = (FaceResource.FaceData) view.getTag();
            final ViewGroup selected = (ViewGroup) view;
            // The default entry removes any filter and reports null to the listener. No file
            // lookup or download is involved.
            if (data.isDefault) {
                this.cameraView.setVideoFilter(null);
                if (this.listener != null) {
                    this.listener.onEffectSelected(null);
                }
            } else {
                // The path is looked up again on every tap, so exists reflects the disk now rather
                // than at load time.
                String lut_file_path = DialogHelper.getFilePath(data.hash);
                data.exists = lut_file_path != null;
                if (data.exists) {
                    this.cameraView.setVideoFilter(lut_file_path);
                } else {
                    // An entry already pending is not downloaded again. The tap still selects it
                    // and notifies the listener.
                    synchronized (this.pendingFaces) {
                        if (!this.pendingFaces.contains(data)) {
                            // The item's child order is image, name, prompt, loading, matching the
                            // index fields.
                            selected.getChildAt(this.promptIndex).setVisibility(View.GONE);
                            selected.getChildAt(this.loadingIndex).setVisibility(View.VISIBLE);
                            DataCallback<String> callback = new DataCallback<String>() {
                                @Override // com.dalvatec.api.DataCallback
                                public void onSuccess(List<String> data2) {
                                    synchronized (EffectAdapterForPitu.this.pendingFaces) {
                                        if (EffectAdapterForPitu.this.pendingFaces.size() > 0 && EffectAdapterForPitu.this.pendingFaces.get(EffectAdapterForPitu.this.pendingFaces.size() - 1) == data) {
                                        }
                                        EffectAdapterForPitu.this.pendingFaces.remove(data);
                                    }
                                    // Both success and error end here, since onError passes null.
                                    // The disk is checked again, so a failed download leaves
                                    // exists false.
                                    String lut_file_path2 = DialogHelper.getFilePath(data.hash);
                                    data.exists = lut_file_path2 != null;
                                    // The filter is applied only if this entry is still the
                                    // selected one. If the user picked another entry meanwhile,
                                    // the camera keeps that one.
                                    if (EffectAdapterForPitu.this.selectedView != null && EffectAdapterForPitu.this.selectedView.getTag() == data) {
                                        EffectAdapterForPitu.this.cameraView.setVideoFilter(lut_file_path2);
                                    }
                                    // View changes go through the camera view's post so they run
                                    // on the UI thread, whatever thread delivers the callback.
                                    EffectAdapterForPitu.this.cameraView.post(new Runnable() {
                                        @Override // java.lang.Runnable
                                        public void run() {
                                            // The prompt returns only if the file is still
                                            // missing. The loading indicator is hidden either way.
                                            selected.getChildAt(EffectAdapterForPitu.this.promptIndex).setVisibility((data.isDefault || data.exists) ? View.GONE : View.VISIBLE);
                                            selected.getChildAt(EffectAdapterForPitu.this.loadingIndex).setVisibility(View.GONE);
                                            // The failure message appears only for the entry still
                                            // selected, so failed downloads of entries the user
                                            // moved away from stay silent.
                                            if (EffectAdapterForPitu.this.selectedView != null && EffectAdapterForPitu.this.selectedView.getTag() == data && !data.exists) {
                                                ToastHelper.showFormatted("\"%s\"无法下载，请检测网络后重试", data.name);
                                            }
                                        }
                                    });
                                }

                                @Override // com.dalvatec.api.DataCallback
                                public void onError(String error_msg) {
                                    onSuccess((List<String>) null);
                                }
                            };
                            // The download starts and the entry is marked pending while the lock
                            // is held. A callback on another thread must wait for the lock, so it
                            // cannot remove the entry before it is added.
                            ApiProvider.getFaceApi().downloadFace(data, callback);
                            this.pendingFaces.add(data);
                        }
                    }
                }
                // The listener gets the hash whether the filter was applied now or awaits the
                // download.
                if (this.listener != null) {
                    this.listener.onEffectSelected(data.hash);
                }
            }
            // Selection moves to the tapped item after the old one was cleared at the top of this
            // method.
            selected.setSelected(true);
            this.selectedView = selected;
        }
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int state) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageSelected(int position) {
        // Page and dot indexes match because the indicator has one dot per page.
        this.pointsView.setSelectedIndex(position);
    }

    /**
     * Holds the entries of one page, each inflated into a wrapper whose first child is the tagged,
     * clickable item. It places them in a grid of four columns and two rows.
     */
    private final class FacePage extends ViewGroup {
        private final List<FaceResource.FaceData> faces;
        private final int[] offsets;

        public FacePage(Context context, List<FaceResource.FaceData> faces) {
            super(context);
            this.faces = faces;
            // Each column is a quarter of the screen width, for example 270px on a 1080px-wide
            // screen.
            int width = EffectAdapterForPitu.this.host.getResources().getDisplayMetrics().widthPixels / 4;
            for (FaceResource.FaceData face : faces) {
                ViewGroup group = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dalvatec_item_face_effect, (ViewGroup) this, false);
                // -2 is WRAP_CONTENT, so each wrapper is a quarter of the screen wide and as tall
                // as its content.
                addView(group, width, -2);
                ViewGroup item = (ViewGroup) group.getChildAt(0);
                item.setTag(face);
                ((SimpleDraweeView) item.getChildAt(EffectAdapterForPitu.this.imageIndex)).setImageURI(face.img_url);
                ((TextView) item.getChildAt(EffectAdapterForPitu.this.nameIndex)).setText(face.name);
                item.getChildAt(EffectAdapterForPitu.this.promptIndex).setVisibility((face.isDefault || face.exists) ? View.GONE : View.VISIBLE);
                item.setOnClickListener(EffectAdapterForPitu.this);
                // Without a preset hash, the default entry is preselected only if no item is
                // selected yet. This stops a rebuilt page from taking the highlight from the
                // user's choice.
                if (EffectAdapterForPitu.this.selectedHash == null) {
                    if (EffectAdapterForPitu.this.selectedView == null && face.isDefault) {
                        EffectAdapterForPitu.this.selectedView = item;
                        item.setSelected(true);
                    }
                } else if (EffectAdapterForPitu.this.selectedHash.equalsIgnoreCase(face.hash)) {
                    EffectAdapterForPitu.this.selectedView = item;
                    item.setSelected(true);
                }
            }
            // Per-row top offsets in dp, indexed by row in onLayout. Two values match the two rows
            // an 8-entry page can fill.
            this.offsets = new int[]{23, 56};
        }

        @Override // android.view.ViewGroup, android.view.View
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            float density = EffectAdapterForPitu.this.host.getResources().getDisplayMetrics().density;
            int width = EffectAdapterForPitu.this.host.getResources().getDisplayMetrics().widthPixels / 4;
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                // Child i sits in column i mod 4 and row i divided by 4. With width 270, density 3
                // and child height h, child 5 lands at x 270 and y 56 × 3 + h, which is 168 + h.
                int x = (i % 4) * width;
                int y = (int) ((this.offsets[i / 4] * density) + ((i / 4) * child.getMeasuredHeight()));
                child.layout(x, y, x + width, child.getMeasuredHeight() + y);
            }
        }

        @Override // android.view.View
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Children are measured first so their measured heights are ready for onLayout. The
            // page itself takes the size its specs give.
            measureChildren(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override // com.dalvatec.record.video.widget.ErrorPageListener
    public void onClickNoDataPage() {
    }

    @Override // com.dalvatec.record.video.widget.ErrorPageListener
    public void onClickServiceErrorPage() {
        // Retries the same load that reload and bindViews start.
        loadFaceResources();
    }
}
