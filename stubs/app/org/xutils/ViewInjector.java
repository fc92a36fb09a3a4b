// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * x.view(): applies @ContentView, fills @ViewInject fields and binds @Event methods (click listeners)
 * of the object's class and its app superclasses. Ids not found in the layout are skipped (the field
 * is left null, no listener is set).
 */
public class ViewInjector {

    /** Sets the content view from @ContentView (if present), then binds against the activity. */
    public void inject(Activity activity) {
        ContentView cv = contentView(activity.getClass());
        if (cv != null) {
            activity.setContentView(cv.value());
        }
        bind(activity, activity);
    }

    /** Inflates the @ContentView layout into container's layout params (not attached), binds and returns it. */
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView cv = contentView(fragment.getClass());
        if (cv == null) {
            return null;
        }
        View view = inflater.inflate(cv.value(), container, false);
        bind(fragment, view);
        return view;
    }

    private static ContentView contentView(Class<?> c) {
        for (; c != null && !isFramework(c); c = c.getSuperclass()) {
            ContentView cv = c.getAnnotation(ContentView.class);
            if (cv != null) {
                return cv;
            }
        }
        return null;
    }

    private static boolean isFramework(Class<?> c) {
        String n = c.getName();
        return n.startsWith("android.") || n.startsWith("androidx.") || n.startsWith("java.");
    }

    private static View find(Object source, int id) {
        return source instanceof Activity ? ((Activity) source).findViewById(id) : ((View) source).findViewById(id);
    }

    private static void bind(Object target, Object source) {
        for (Class<?> c = target.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                ViewInject vi = f.getAnnotation(ViewInject.class);
                if (vi == null) {
                    continue;
                }
                f.setAccessible(true);
                try {
                    f.set(target, find(source, vi.value()));
                } catch (Exception e) {
                    throw new RuntimeException("@ViewInject " + c.getName() + "." + f.getName() + ": " + e, e);
                }
            }
            for (Method m : c.getDeclaredMethods()) {
                Event ev = m.getAnnotation(Event.class);
                if (ev == null) {
                    continue;
                }
                // Only click listeners are bound here, and any other @Event type throws; xUtils
                // also accepts other listener interfaces in @Event's type, such as
                // View.OnLongClickListener.
                if (ev.type() != View.OnClickListener.class) {
                    throw new IllegalArgumentException("@Event type not supported: " + ev.type().getName());
                }
                m.setAccessible(true);
                for (int id : ev.value()) {
                    View v = find(source, id);
                    if (v != null) {
                        v.setOnClickListener(new Click(target, m));
                    }
                }
            }
        }
    }

    private static class Click implements View.OnClickListener {
        private final Object target;
        private final Method method;

        Click(Object target, Method method) {
            this.target = target;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                if (method.getParameterTypes().length == 1) {
                    method.invoke(target, v);
                } else {
                    method.invoke(target);
                }
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause(); // the handler's own exception, unwrapped
                }
                throw new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
