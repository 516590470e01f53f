/*
 * RecyclerView view holder that wraps a data binding, exposes itself to the bound layout through a
 * binding variable, and carries a set of item observers plus one Glide request that callers store
 * and fetch through the RequestHolder methods.
 */
package com.mivorio.dev468896.app500418;

import android.databinding.ViewDataBinding;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {
    public final ViewDataBinding binding;

    public Set<ItemObserver> observers;
    private Request request;

    public BindingViewHolder(final ViewDataBinding binding) {
        // The binding's root becomes the item view, so the binding must already be inflated when
        // the holder is built.
        super(binding.getRoot());

        this.observers = new ArraySet<>();
        this.binding = binding;
        // 43: binding variable id under which this holder is exposed to the layout
        binding.setVariable(43, this);
    }

    @Override
    public
    Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }
}
