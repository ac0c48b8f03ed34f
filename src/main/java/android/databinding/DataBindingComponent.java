package android.databinding;

/**
 * The app's binding component. No layout binds an instance adapter, so it has no getters.
 */
public interface DataBindingComponent {
}
