/*
 * Lets RecyclerView rows use data-binding layouts. Adapter.onCreateViewHolder asks the subclass's
 * bindingFactory for a binding and wraps it in a holder whose item view is the binding's root.
 * onBindViewHolder then hands that stored binding to the subclass's three-argument overload.
 */
package eu.jalvirix.hiengage.beretta.storelocator;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that keeps the data binding of its row.
 */
public class RecyclerViewBindings<B extends ViewDataBinding> extends RecyclerView.ViewHolder {
    /**
     * Kept so each bind reuses the same binding instead of looking up the row's views again.
     */
    public final B binding;

    public RecyclerViewBindings(B binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    /**
     * An adapter whose rows are data-binding layouts: subclasses make the binding and fill it.
     */
    public abstract static class Adapter<B extends ViewDataBinding> extends RecyclerView.Adapter<RecyclerViewBindings<B>> {

        public abstract void onBindViewHolder(RecyclerViewBindings<B> holder, B binding, int position);

        public abstract B bindingFactory(LayoutInflater layoutInflater, ViewGroup parent, boolean attachToParent);

        @NonNull
        @Override
        public RecyclerViewBindings<B> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToParent is false because RecyclerView attaches rows itself; the parent only
            // supplies layout params.
            return new RecyclerViewBindings<>(bindingFactory(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewBindings<B> holder, int position) {
            onBindViewHolder(holder, holder.binding, position);
        }
    }
}
