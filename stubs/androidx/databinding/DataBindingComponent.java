package androidx.databinding;

/**
 * Stands in for the DataBindingComponent that the Android Gradle plugin's data binding compiler
 * generates for each app (it lists the app's BindingAdapter classes; this app has none). No
 * artifact holds it, and the Maven build runs no data binding compiler.
 */
public interface DataBindingComponent {
}
