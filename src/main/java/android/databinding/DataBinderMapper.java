/*
 * Holds the minimum SDK level that ViewDataBinding reads when it loads.
 */
package android.databinding;

/**
 * The part of the mapper the data-binding compiler generates for the app that ViewDataBinding
 * reads when it loads: the app's minimum SDK (AndroidManifest.xml).
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;
}
