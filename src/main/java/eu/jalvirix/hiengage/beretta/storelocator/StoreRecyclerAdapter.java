/*
 * Feeds a list of Addressable items into a RecyclerView, binding each one as the store variable of
 * a StoreLocatorRaw2Binding layout. The list is replaced as a whole through update, which redraws
 * every row.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.beretta.databinding.StoreLocatorRaw2Binding;

import java.util.ArrayList;
import java.util.List;

public class StoreRecyclerAdapter<T extends Addressable> extends RecyclerViewBindings.Adapter<StoreLocatorRaw2Binding> {
    List<T> storeItemList = new ArrayList<>();

    public T getItem(int position) {
        return storeItemList.get(position);
    }

    public void update(List<T> storeItemList) {
        // The caller's list is kept by reference, not copied; null is allowed and shows no rows.
        this.storeItemList = storeItemList;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerViewBindings<StoreLocatorRaw2Binding> holder, StoreLocatorRaw2Binding binding, int position) {
        binding.setStore(storeItemList.get(position));
    }

    @Override
    public StoreLocatorRaw2Binding bindingFactory(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent) {
        return StoreLocatorRaw2Binding.inflate(layoutInflater, parent, attachToParent);
    }

    @Override
    public int getItemCount() {
        // A null list counts as 0 items, so update(null) empties the view.
        return storeItemList == null ? 0 : storeItemList.size();
    }
}
