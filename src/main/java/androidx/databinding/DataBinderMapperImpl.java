// Stands in for the androidx.databinding.DataBinderMapperImpl that the Android build generates.
package androidx.databinding;

/**
 * Registers the app package's mapper, so bindings for its layouts are looked up through this
 * merged mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.brinetec.aspectpro.DataBinderMapperImpl());
    }
}
