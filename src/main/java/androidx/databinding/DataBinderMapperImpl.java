// Stand-in for the mapper the data binding compiler generates: DataBindingUtil loads it by this name and it hands over to the app's LayoutMapper.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Registers the app's LayoutMapper as the one mapper merged here.
     */
    DataBinderMapperImpl() {
        addMapper(new kh.android.dir.LayoutMapper());
    }
}
