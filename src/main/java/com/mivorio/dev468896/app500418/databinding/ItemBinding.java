/*
 * A minimal ViewDataBinding whose only state is a dirty flag. The flag starts true, so the first
 * pass reports pending bindings. invalidateAll sets the flag and asks for a rebind.
 * executeBindings clears it without touching any view. Every read and write of the flag holds the
 * binding's own lock, so the rebind thread and callers see the same value.
 */
package com.mivorio.dev468896.app500418.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Data binding of an item layout: its root and the view that takes the item's clicks.
 * The layout declares no variables and observes no fields.
 */
public class ItemBinding extends ViewDataBinding {
    public final View clickableView;

    private boolean dirty = true;

    public ItemBinding(DataBindingComponent bindingComponent, View root, View clickableView) {
        // The 0 is the number of observed local fields, which matches onFieldChange never reacting
        // to one.
        super(bindingComponent, root, 0);
        this.clickableView = clickableView;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // False tells the framework that no field change needs a rebind.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // False means the variable was not used, for every id.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }
}
