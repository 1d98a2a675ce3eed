package androidx.databinding;

/**
 * Stands in for the DataBinderMapperImpl that the Android Gradle plugin's data binding compiler
 * generates: DataBindingUtil instantiates it in its static initializer to find the binding class
 * of each layout. It adds the app's mapper, which maps the app's data-binding layouts to the
 * hand-kept binding classes in eu.jalvirix.hiengage.beretta.databinding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new eu.jalvirix.hiengage.beretta.databinding.DataBinderMapperImpl());
    }
}
