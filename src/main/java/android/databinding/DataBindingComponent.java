package android.databinding;

/**
 * The binding component interface that the data-binding compiler generates for an app. This app
 * has no instance binding adapters, so it has no methods.
 */
public interface DataBindingComponent {
}
