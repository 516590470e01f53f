package com.mivorio.dev468896.app500418;

/**
 * Observer of one bound item, kept by a BindingViewHolder.
 */
public interface ItemObserver {
}
