package androidx.databinding;

/**
 * Stand-in for the interface that the Android build's data binding compiler generates for the app.
 * The generated one has a getter per class that holds instance binding adapters; the project's
 * binding adapters are all static (top-level functions), so it has none.
 */
public interface DataBindingComponent {
}
