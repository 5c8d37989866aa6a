package android.databinding;

/**
 * The app's binding component. All its binding adapters are static, so it declares no getters.
 */
public interface DataBindingComponent {
}
