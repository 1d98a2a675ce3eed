/*
 * Turns a layout id and its inflated root view into the matching generated binding object for
 * androidx data binding, and a root tag back into a layout id. getDataBinder checks that the
 * view's tag agrees with the requested layout before it builds a binding. getLayoutId is the
 * reverse lookup over the same three tags, and convertBrIdToString names the binding variable ids.
 */
package eu.jalvirix.hiengage.beretta.databinding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import eu.jalvirix.hiengage.beretta.R;

/**
 * Maps the app's three data-binding layouts to their binding classes. Each layout's root view
 * carries the tag "layout/NAME_0" that identifies it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // The tag is what proves which layout the view came from, so a view without one is
        // rejected outright instead of yielding null.
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Each branch matches the layout id first and then demands the exact tag. For example,
        // layoutId activity_tav_locator with tag "layout/store_locator_raw_2_0" throws
        // IllegalArgumentException here rather than being tried against the other layouts.
        if (layoutId == R.layout.activity_tav_locator) {
            if ("layout/activity_tav_locator_0".equals(tag)) {
                return new ActivityTavLocatorBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for activity_tav_locator is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.store_locator_raw_2) {
            if ("layout/store_locator_raw_2_0".equals(tag)) {
                return new StoreLocatorRaw2BindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for store_locator_raw_2 is invalid. Received: " + tag);
        }
        if (layoutId == R.layout.view_store_locator_info_window) {
            if ("layout/view_store_locator_info_window_0".equals(tag)) {
                return new ViewStoreLocatorInfoWindowBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for view_store_locator_info_window is invalid. Received: " + tag);
        }
        // A layout id outside the three gives null, not an exception.
        return null;
    }

    /**
     * None of the three layouts has a merge root, so there is never more than one root view.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Null and unknown tags both give 0, which no Android resource id uses, so callers can
        // read 0 as "not one of these layouts".
        if (tag == null) return 0;
        switch (tag) {
            case "layout/activity_tav_locator_0":
                return R.layout.activity_tav_locator;
            case "layout/store_locator_raw_2_0":
                return R.layout.store_locator_raw_2;
            case "layout/view_store_locator_info_window_0":
                return R.layout.view_store_locator_info_window;
            default:
                return 0;
        }
    }

    /**
     * Binding variable ids: 0 is "_all", 1 is "store" (the id the binding classes use).
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Any id other than 0 and 1 gives null.
        switch (localId) {
            case 0:
                return "_all";
            case 1:
                return "store";
            default:
                return null;
        }
    }
}
