package eu.jalvirix.hiengage.beretta.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import eu.jalvirix.hiengage.beretta.storelocator.Addressable;

public class StoreLocatorRaw2BindingImpl extends StoreLocatorRaw2Binding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.imageView4, 4);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.direction, 5);
    sViewsWithIds.put(eu.jalvirix.hiengage.beretta.R.id.directionImage, 6);
  }
  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public StoreLocatorRaw2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private StoreLocatorRaw2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[3]
        , (android.widget.RelativeLayout) bindings[5]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[4]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[2]
        );
    this.adress.setTag(null);
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.number.setTag(null);
    this.storeName.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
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
    if (1 == variableId) {
      setStore((Addressable) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setStore(@Nullable Addressable Store) {
    this.mStore = Store;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String storeAddress = null;
    java.lang.String storeTitle = null;
    java.lang.String storeIndex = null;
    eu.jalvirix.hiengage.beretta.storelocator.Addressable store = mStore;

    if ((dirtyFlags & 0x3L) != 0) {
            if (store != null) {
                // read store.address
                storeAddress = store.getAddress();
                // read store.title
                storeTitle = store.getTitle();
                // read store.index
                storeIndex = store.getIndex();
            }
    }
    if ((dirtyFlags & 0x3L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.adress, storeAddress);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.number, storeIndex);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.storeName, storeTitle);
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): store
      flag 1 (0x2L): null
    flag mapping end*/
}
