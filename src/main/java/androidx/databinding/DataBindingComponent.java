// Stand-in for the interface the data binding compiler generates in the app module; this app binds no adapters through it.
package androidx.databinding;

/**
 * Declares no methods, so nothing can be bound through an instance of it.
 */
public interface DataBindingComponent {
}
