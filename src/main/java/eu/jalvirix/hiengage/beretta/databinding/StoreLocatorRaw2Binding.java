package eu.jalvirix.hiengage.beretta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import eu.jalvirix.hiengage.beretta.storelocator.Addressable;

public abstract class StoreLocatorRaw2Binding extends ViewDataBinding {
  @NonNull
  public final TextView adress;

  @NonNull
  public final RelativeLayout direction;

  @NonNull
  public final ImageView directionImage;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView storeName;

  @Bindable
  protected Addressable mStore;

  protected StoreLocatorRaw2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView adress, RelativeLayout direction, ImageView directionImage, ImageView imageView4,
      TextView number, TextView storeName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adress = adress;
    this.direction = direction;
    this.directionImage = directionImage;
    this.imageView4 = imageView4;
    this.number = number;
    this.storeName = storeName;
  }

  public abstract void setStore(@Nullable Addressable store);

  @Nullable
  public Addressable getStore() {
    return mStore;
  }

  @NonNull
  public static StoreLocatorRaw2Binding inflate(@NonNull LayoutInflater inflater,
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
  public static StoreLocatorRaw2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<StoreLocatorRaw2Binding>inflateInternal(inflater, eu.jalvirix.hiengage.beretta.R.layout.store_locator_raw_2, root, attachToRoot, component);
  }

  @NonNull
  public static StoreLocatorRaw2Binding inflate(@NonNull LayoutInflater inflater) {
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
  public static StoreLocatorRaw2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<StoreLocatorRaw2Binding>inflateInternal(inflater, eu.jalvirix.hiengage.beretta.R.layout.store_locator_raw_2, null, false, component);
  }

  @NonNull
  public static StoreLocatorRaw2Binding bind(@NonNull View view) {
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
  public static StoreLocatorRaw2Binding bind(@NonNull View view, @Nullable Object component) {
    return (StoreLocatorRaw2Binding)bind(component, view, eu.jalvirix.hiengage.beretta.R.layout.store_locator_raw_2);
  }
}
