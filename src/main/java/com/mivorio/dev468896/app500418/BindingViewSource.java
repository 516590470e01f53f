package com.mivorio.dev468896.app500418;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Abstraction for a view obtainer class
 */
public interface BindingViewSource {

    /**
     * @param binding Binding to check for containing view
     * @return View obtained from the binding.
     */
    View getView(ViewDataBinding binding);
}
