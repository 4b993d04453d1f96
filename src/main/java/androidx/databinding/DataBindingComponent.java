// Stands in for the androidx.databinding.DataBindingComponent that the Android build generates.
package androidx.databinding;

/**
 * Declares no members, so binding code that takes a component needs nothing from it.
 */
public interface DataBindingComponent {
}
