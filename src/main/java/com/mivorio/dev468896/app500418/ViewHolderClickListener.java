/*
 * Called with the clicked view and its BindingViewHolder.
 */
package com.mivorio.dev468896.app500418;

import android.view.View;

public interface ViewHolderClickListener {
    void onItemClick(View view, BindingViewHolder holder);
}
