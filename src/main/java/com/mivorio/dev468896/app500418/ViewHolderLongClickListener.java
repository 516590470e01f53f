/*
 * Long-click counterpart of ViewHolderClickListener, returning a boolean to its caller.
 */
package com.mivorio.dev468896.app500418;

import android.view.View;

public interface ViewHolderLongClickListener {
    boolean onItemLongClick(View view, BindingViewHolder holder);
}
