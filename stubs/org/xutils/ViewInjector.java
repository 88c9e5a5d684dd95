// Small replacement for xUtils (org.xutils) written for this project: @ContentView layouts, @ViewInject fields and
// @Event listener methods of activities and fragments, read by reflection.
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
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

public final class ViewInjector {

    /** Where the views of one injection are looked up. */
    private interface Finder {
        View findViewById(int id);
    }

    ViewInjector() {
    }

    public void inject(final Activity activity) {
        ContentView contentView = findContentView(activity.getClass());
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        injectObject(activity, activity::findViewById);
    }

    public View inject(Object fragment, LayoutInflater inflater, ViewGroup container) {
        ContentView contentView = findContentView(fragment.getClass());
        if (contentView == null) {
            return null;
        }
        final View view = inflater.inflate(contentView.value(), container, false);
        injectObject(fragment, view::findViewById);
        return view;
    }

    private static boolean isProjectClass(Class<?> cls) {
        if (cls == null) {
            return false;
        }
        String name = cls.getName();
        return !(name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.")
                || name.startsWith("androidx."));
    }

    private static ContentView findContentView(Class<?> cls) {
        for (; isProjectClass(cls); cls = cls.getSuperclass()) {
            ContentView contentView = cls.getAnnotation(ContentView.class);
            if (contentView != null) {
                return contentView;
            }
        }
        return null;
    }

    private static void injectObject(Object handler, Finder finder) {
        for (Class<?> cls = handler.getClass(); isProjectClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = finder.findViewById(viewInject.value());
                if (view == null) {
                    Log.e("xutils", "Invalid @ViewInject for " + cls.getSimpleName() + "." + field.getName());
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(handler, view);
                } catch (Exception e) {
                    Log.e("xutils", "@ViewInject " + field.getName(), e);
                }
            }
            // Every annotated method is bound, whether static or not and whatever its access,
            // whereas xUtils binds only private, non-static methods.
            for (Method method : cls.getDeclaredMethods()) {
                Event event = method.getAnnotation(Event.class);
                if (event == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : event.value()) {
                    View view = finder.findViewById(id);
                    if (view == null) {
                        Log.e("xutils", "Invalid @Event for " + cls.getSimpleName() + "." + method.getName());
                        continue;
                    }
                    bind(view, event.type(), handler, method);
                }
            }
        }
    }

    /** Sets on the view (setOnXxxListener) a listener of the given interface that calls the handler method. */
    private static void bind(View view, Class<?> listenerType, final Object handler, final Method method) {
        Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                (proxy, called, args) -> {
                    switch (called.getName()) {
                        case "hashCode":
                            if (args == null) return System.identityHashCode(proxy);
                            break;
                        case "equals":
                            if (args != null && args.length == 1 && called.getParameterTypes()[0] == Object.class)
                                return proxy == args[0];
                            break;
                        case "toString":
                            if (args == null) return "Event listener for " + method.getName();
                            break;
                    }
                    // Each call reaches the handler method; xUtils suppresses a click repeated
                    // within a short span, so double taps that xUtils would drop are delivered
                    // here.
                    Object result;
                    try {
                        result = method.getParameterTypes().length == 0 ? method.invoke(handler)
                                : method.invoke(handler, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    if (result == null && called.getReturnType() == boolean.class) {
                        return false;
                    }
                    return result;
                });
        String setter = "set" + listenerType.getSimpleName();
        try {
            view.getClass().getMethod(setter, listenerType).invoke(view, listener);
        } catch (Exception e) {
            Log.e("xutils", "@Event " + setter + " on " + view.getClass().getName(), e);
        }
    }
}
