package android.databinding;

/**
 * What the data-binding compiler would generate for this app: the bindings call only static
 * binding adapters, so no instance adapter is handed through it.
 */
public interface DataBindingComponent {
}
