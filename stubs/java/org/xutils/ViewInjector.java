package org.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for xUtils3's view injector: @ContentView (inherited), @ViewInject fields and @Event
 * click handlers (private, non-static, passed the clicked view, as xUtils3 binds them), on the
 * class and its superclasses up to the first android.* or java.* class.
 */
public final class ViewInjector {

    /** Sets the @ContentView layout through the activity's own setContentView(int), then injects. */
    public void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) activity.setContentView(contentView.value());
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Inflates the @ContentView layout (not attached), injects it and returns it; null without one. */
    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView contentView = fragment.getClass().getAnnotation(ContentView.class);
        if (contentView == null) return null;
        View root = inflater.inflate(contentView.value(), container, false);
        inject(fragment, root);
        return root;
    }

    public void inject(final Object handler, View root) {
        for (Class<?> c = handler.getClass(); !c.getName().startsWith("android.") && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null) continue;
                View view = root.findViewById(viewInject.value());
                try {
                    if (view == null) throw new IllegalStateException("view not found");
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    Log.e("ViewInjector", "@ViewInject " + field + ": " + e);
                }
            }
            for (final Method method : c.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null || Modifier.isStatic(method.getModifiers()) || !Modifier.isPrivate(method.getModifiers())) continue;
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = root.findViewById(id);
                    if (view != null) view.setOnClickListener(v -> {
                        try {
                            method.invoke(handler, v);
                        } catch (ReflectiveOperationException e) {
                            throw new RuntimeException(e);
                        }
                    });
                }
            }
        }
    }
}
