package eu.jalvirix.hiengage.beretta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

/**
 * Data binding for activity_tav_locator
 */
public abstract class ActivityTavLocatorBinding extends ViewDataBinding {
  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final FragmentContainerView map;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RelativeLayout noStoreInThisAreaContainer;

  @NonNull
  public final TextView noStoreInThisAreaText;

  @NonNull
  public final LinearLayout storeLocatorContentContainer;

  @NonNull
  public final RecyclerView storeLocatorRecycler;

  protected ActivityTavLocatorBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CoordinatorLayout coordinatorLayout, DrawerLayout drawerLayout, ImageView imageView,
      FragmentContainerView map, NavigationView navigationView,
      RelativeLayout noStoreInThisAreaContainer, TextView noStoreInThisAreaText,
      LinearLayout storeLocatorContentContainer, RecyclerView storeLocatorRecycler) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.imageView = imageView;
    this.map = map;
    this.navigationView = navigationView;
    this.noStoreInThisAreaContainer = noStoreInThisAreaContainer;
    this.noStoreInThisAreaText = noStoreInThisAreaText;
    this.storeLocatorContentContainer = storeLocatorContentContainer;
    this.storeLocatorRecycler = storeLocatorRecycler;
  }

  @NonNull
  public static ActivityTavLocatorBinding inflate(@NonNull LayoutInflater inflater,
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
  public static ActivityTavLocatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityTavLocatorBinding>inflateInternal(inflater, eu.jalvirix.hiengage.beretta.R.layout.activity_tav_locator, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityTavLocatorBinding inflate(@NonNull LayoutInflater inflater) {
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
  public static ActivityTavLocatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityTavLocatorBinding>inflateInternal(inflater, eu.jalvirix.hiengage.beretta.R.layout.activity_tav_locator, null, false, component);
  }

  @NonNull
  public static ActivityTavLocatorBinding bind(@NonNull View view) {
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
  public static ActivityTavLocatorBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (ActivityTavLocatorBinding) bind(component, view, eu.jalvirix.hiengage.beretta.R.layout.activity_tav_locator);
  }
}
