/*
 * Wires a DraftBoxFragment to its layout with Butter Knife: the constructor looks up six views in
 * source, stores them in the fragment's fields and gives four of them debounced click listeners.
 * All four listeners forward to the fragment's single onClick method. unbind reverses this by
 * nulling the fragment's view fields and detaching the listeners. It may run only once per
 * binding.
 */
package com.zaltatro.dalvatec.user.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalvatec.recyclerview.DalvaTecRecyclerView;
import com.zaltatro.dalvatec.R;

public class DraftBoxFragment_ViewBinding implements Unbinder {
    private DraftBoxFragment target;
    /**
     * These four views are kept here, apart from the fragment's fields, so unbind can remove their
     * click listeners even after those fields are cleared.
     */
    private View draftboxBottomDeleteView;
    private View draftboxBottomAllSelectView;
    private View titlebarLeftView;
    private View titlebarRightView;

    /**
     * Precondition: source must contain every id used below. findRequiredView throws when an id is
     * absent, and the quoted description names the field in that error.
     */
    public DraftBoxFragment_ViewBinding(final DraftBoxFragment target, View source) {
        this.target = target;
        target.recyclerview_draftbox = Utils.findRequiredViewAsType(source, R.id.recyclerview_draftbox, "field 'recyclerview_draftbox'", DalvaTecRecyclerView.class);
        target.draftbox_bottom_layout = Utils.findRequiredView(source, R.id.draftbox_bottom_layout, "field 'draftbox_bottom_layout'");
        // The view is found as a plain View first and then cast, so a missing view and a view of
        // the wrong type fail with different messages.
        View view = Utils.findRequiredView(source, R.id.draftbox_bottom_delete, "field 'draftbox_bottom_delete' and method 'onClick'");
        target.draftbox_bottom_delete = Utils.castView(view, R.id.draftbox_bottom_delete, "field 'draftbox_bottom_delete'", TextView.class);
        this.draftboxBottomDeleteView = view;
        // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
        // calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                // All four listeners call the same method, so the fragment must tell the buttons
                // apart by the id of v.
                target.onClick(v);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.draftbox_bottom_all_select, "field 'draftbox_bottom_all_select' and method 'onClick'");
        target.draftbox_bottom_all_select = Utils.castView(view2, R.id.draftbox_bottom_all_select, "field 'draftbox_bottom_all_select'", TextView.class);
        this.draftboxBottomAllSelectView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.titlebar_left, "field 'titlebar_left' and method 'onClick'");
        target.titlebar_left = Utils.castView(view3, R.id.titlebar_left, "field 'titlebar_left'", TextView.class);
        this.titlebarLeftView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.titlebar_right, "field 'titlebar_right' and method 'onClick'");
        target.titlebar_right = Utils.castView(view4, R.id.titlebar_right, "field 'titlebar_right'", TextView.class);
        this.titlebarRightView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override // butterknife.internal.DebouncingOnClickListener
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override // butterknife.Unbinder
    public void unbind() {
        // Reading the field into a local lets the fields be nulled while the target is still
        // reachable.
        DraftBoxFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means a second unbind call throws at the check above.
        this.target = null;
        target.recyclerview_draftbox = null;
        target.draftbox_bottom_layout = null;
        target.draftbox_bottom_delete = null;
        target.draftbox_bottom_all_select = null;
        target.titlebar_left = null;
        target.titlebar_right = null;
        // Removing the listeners drops the views' references to anonymous classes that capture
        // target, so the views no longer keep the fragment reachable.
        this.draftboxBottomDeleteView.setOnClickListener(null);
        this.draftboxBottomDeleteView = null;
        this.draftboxBottomAllSelectView.setOnClickListener(null);
        this.draftboxBottomAllSelectView = null;
        this.titlebarLeftView.setOnClickListener(null);
        this.titlebarLeftView = null;
        this.titlebarRightView.setOnClickListener(null);
        this.titlebarRightView = null;
    }
}
