package androidx.databinding;

import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import java.lang.reflect.Constructor;

/**
 * Stand-in for the mapper that the Android build's data binding compiler generates: DataBindingUtil
 * asks it for the binding class of a layout id. The generated one switches over the app's data
 * binding layouts; this one finds the class by the same naming the compiler uses: layout
 * {@code picture_fragment_image_preview} gives {@code PictureFragmentImagePreviewBindingImpl} (or,
 * if there is no Impl, {@code PictureFragmentImagePreviewBinding}) in {@code <package>.databinding},
 * for each package in {@link #BINDING_PACKAGES}, built through its (DataBindingComponent, View)
 * constructor. A layout with no such class gives null, as the generated mapper does for a layout it
 * does not know.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    /** The packages whose data binding layouts the app holds. */
    static final String[] BINDING_PACKAGES = {"com.luck.picture.yupao", "com.torlanex.jlongg"};

    private static final SparseArray<Constructor<?>> CACHE = new SparseArray<>();

    DataBinderMapperImpl() {
        addMapper(new ByNameMapper());
    }

    static String bindingName(String layoutName) {
        StringBuilder sb = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (part.isEmpty()) continue;
            sb.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return sb.append("Binding").toString();
    }

    static final class ByNameMapper extends DataBinderMapper {

        private Constructor<?> find(Resources res, int layoutId) {
            synchronized (CACHE) {
                int index = CACHE.indexOfKey(layoutId);
                if (index >= 0) return CACHE.valueAt(index);
            }
            Constructor<?> found = null;
            try {
                String name = bindingName(res.getResourceEntryName(layoutId));
                search:
                for (String pkg : BINDING_PACKAGES) {
                    for (String cls : new String[] {name + "Impl", name}) {
                        try {
                            Class<?> c = Class.forName(pkg + ".databinding." + cls);
                            if (!ViewDataBinding.class.isAssignableFrom(c)) continue;
                            found = c.getDeclaredConstructor(DataBindingComponent.class, View.class);
                            found.setAccessible(true);
                            break search;
                        } catch (ClassNotFoundException | NoSuchMethodException ignored) {
                            // not this one
                        }
                    }
                }
            } catch (Resources.NotFoundException ignored) {
                // not a layout of this app
            }
            synchronized (CACHE) {
                CACHE.put(layoutId, found);
            }
            return found;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            Constructor<?> c = find(view.getResources(), layoutId);
            if (c == null) return null;
            try {
                return (ViewDataBinding) c.newInstance(component, view);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot build the binding of layout " + layoutId, e);
            }
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            // Only <merge> layouts bind several root views; the app has no such data binding layout.
            return null;
        }

        @Override
        public int getLayoutId(String tag) {
            return 0;
        }

        @Override
        public String convertBrIdToString(int id) {
            return null;
        }
    }
}
