package com.mivorio.dev468896.app500418;

import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Abstraction for a view binding resolver class
 */
public interface BindingViewResolver {

    /**
     * @param binding Binding to check for containing view
     * @return View or null if none was found.
     */
    View resolveView(ViewDataBinding binding);
}
