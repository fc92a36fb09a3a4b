// Stand-in for the xUtils 3 library (org.xutils): written from this app's callers.
package org.xutils.view.annotation;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Method (any visibility, taking a View or nothing) bound as the listener of the views with these ids. */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    int[] value();

    /** Only View.OnClickListener is supported (the only type the app uses). */
    Class<?> type() default View.OnClickListener.class;
}
