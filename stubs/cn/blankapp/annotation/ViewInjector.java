// Stand-in for the cn.blankapp library (no registry serves it): fills @ViewById fields.
package cn.blankapp.annotation;

import android.view.View;

import java.lang.reflect.Field;

public final class ViewInjector {

    private ViewInjector() {
    }

    /**
     * Fills every @ViewById field of target's class and its app superclasses from root. A field
     * whose id is not in root stays null.
     */
    public static void inject(Object target, View root) {
        if (root == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.") || name.startsWith("cn.blankapp.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                ViewById viewById = field.getAnnotation(ViewById.class);
                if (viewById == null) {
                    continue;
                }
                View view = root.findViewById(viewById.value());
                if (view == null) {
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    throw new IllegalStateException(c.getSimpleName() + "." + field.getName() + " is a "
                            + field.getType().getSimpleName() + ", the layout has a " + view.getClass().getSimpleName());
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
