package eu.jalvirix.hiengage.beretta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import eu.jalvirix.hiengage.beretta.storelocator.Addressable;

public abstract class ViewStoreLocatorInfoWindowBinding extends ViewDataBinding {
  @NonNull
  public final TextView address;

  @NonNull
  public final ImageView imageViewDirections;

  @NonNull
  public final TextView title;

  @Bindable
  protected Addressable mStore;

  protected ViewStoreLocatorInfoWindowBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView address, ImageView imageViewDirections, TextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.address = address;
    this.imageViewDirections = imageViewDirections;
    this.title = title;
  }

  public abstract void setStore(@Nullable Addressable store);

  @Nullable
  public Addressable getStore() {
    return mStore;
  }

  @NonNull
  public static ViewStoreLocatorInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, otherwise
   * it will not be able to find proper method
   * because {@link DataBindingUtil#getDefaultComponent()} will conflict with
   * one from {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup, boolean, Object)}.
   */
  @Deprecated
  @NonNull
  public static ViewStoreLocatorInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ViewStoreLocatorInfoWindowBinding>inflateInternal(inflater, eu.jalvirix.hiengage.beretta.R.layout.view_store_locator_info_window, root, attachToRoot, component);
  }

  @NonNull
  public static ViewStoreLocatorInfoWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, otherwise
   * it will not be able to find proper method
   * because {@link DataBindingUtil#getDefaultComponent()} will conflict with
   * one from {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup, boolean, Object)}.
   */
  @Deprecated
  @NonNull
  public static ViewStoreLocatorInfoWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ViewStoreLocatorInfoWindowBinding>inflateInternal(inflater, eu.jalvirix.hiengage.beretta.R.layout.view_store_locator_info_window, null, false, component);
  }

  @NonNull
  public static ViewStoreLocatorInfoWindowBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type, otherwise
   * it will not be able to find proper method
   * because {@link DataBindingUtil#getDefaultComponent()} will conflict with
   * one from {@link DataBindingUtil#inflate(LayoutInflater, int, ViewGroup, boolean, Object)}.
   */
  @Deprecated
  @NonNull
  public static ViewStoreLocatorInfoWindowBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ViewStoreLocatorInfoWindowBinding)bind(component, view, eu.jalvirix.hiengage.beretta.R.layout.view_store_locator_info_window);
  }
}
