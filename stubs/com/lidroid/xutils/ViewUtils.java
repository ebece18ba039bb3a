// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: Sets the content view, the @ViewInject fields and the click handlers from annotations.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.IntFunction;

public class ViewUtils {

    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
        inject(activity, activity::findViewById);
    }

    public static void inject(Object handler, View root) {
        inject(handler, root::findViewById);
    }

    private static void inject(Object handler, IntFunction<View> finder) {
        try {
            for (Field field : handler.getClass().getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    field.set(handler, finder.apply(viewInject.value()));
                }
            }
            for (Method method : handler.getClass().getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onClick == null && onItemClick == null) {
                    continue;
                }
                method.setAccessible(true);
                for (int id : onClick != null ? onClick.value() : new int[0]) {
                    View view = finder.apply(id);
                    if (view != null) {
                        view.setOnClickListener(v -> call(method, handler, v));
                    }
                }
                for (int id : onItemClick != null ? onItemClick.value() : new int[0]) {
                    View view = finder.apply(id);
                    if (view != null) {
                        // PullToRefreshListView is no AdapterView but has the same setter.
                        AdapterView.OnItemClickListener listener = (parent, v, position, rowId) ->
                                call(method, handler, parent, v, position, rowId);
                        view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class)
                                .invoke(view, listener);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            // In this stub, one failed field or listener binding throws and skips every binding
            // after it. xUtils logs such an error and goes on with the next field.
            throw new RuntimeException(e);
        }
    }

    private static void call(Method method, Object handler, Object... args) {
        try {
            method.invoke(handler, args);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
