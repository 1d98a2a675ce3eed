package eu.jalvirix.hiengage.beretta.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class ActivityTavLocatorBindingImpl extends ActivityTavLocatorBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.drawer_layout, 2);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.store_locator_content_container, 3);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.map, 4);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.noStoreInThisAreaContainer, 5);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.no_store_in_this_area_text, 6);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.imageView, 7);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.store_locator_recycler, 8);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.navigation_view, 9);
  }
  @NonNull
  private final android.widget.LinearLayout boundView1;

  public ActivityTavLocatorBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private ActivityTavLocatorBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0]
        , (androidx.drawerlayout.widget.DrawerLayout) bindings[2]
        , (android.widget.ImageView) bindings[7]
        , (androidx.fragment.app.FragmentContainerView) bindings[4]
        , (com.google.android.material.navigation.NavigationView) bindings[9]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.TextView) bindings[6]
        , (android.widget.LinearLayout) bindings[3]
        , (androidx.recyclerview.widget.RecyclerView) bindings[8]
        );
    this.coordinatorLayout.setTag(null);
    this.boundView1 = (android.widget.LinearLayout) bindings[1];
    this.boundView1.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): null
    flag mapping end*/
}
