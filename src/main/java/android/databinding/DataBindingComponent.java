package android.databinding;

/**
 * What the data-binding compiler generates for an app whose binding adapters are all static:
 * an empty component. ViewDataBinding's constructor takes one.
 */
public interface DataBindingComponent {
}
