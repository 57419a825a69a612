/*
 * Stand-in for JACOB's Dispatch: calls the method of that name of the object behind a component,
 * matching the name without regard to case, as COM does.
 */
package com.jacob.com;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Dispatch {

    private final Object target;

    protected Dispatch(Object target) {
        this.target = target;
    }

    public static Variant call(Dispatch dispatch, String name, Object... args) {
        for (Method method : dispatch.target.getClass().getMethods()) {
            if (method.getName().equalsIgnoreCase(name) && method.getParameterCount() == args.length) {
                try {
                    return new Variant(method.invoke(dispatch.target, args));
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(name + ": " + e.getCause().getMessage(), e.getCause());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException(name + ": " + e.getMessage(), e);
                }
            }
        }
        throw new IllegalStateException("No method " + name + " with " + args.length + " arguments");
    }
}
