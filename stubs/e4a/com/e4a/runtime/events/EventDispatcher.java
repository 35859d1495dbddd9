// Stand-in for the E4A runtime (com.e4a.runtime): routes a component's events to its form's "<field>$<event>" methods.
package com.e4a.runtime.events;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class EventDispatcher {
    /** Each registration: the form, the name of its component field, the event name. */
    private static final List<Object[]> registrations = new ArrayList<>();

    private EventDispatcher() {
    }

    public static synchronized void registerEvent(Object form, String componentName, String eventName) {
        registrations.add(new Object[]{form, componentName, eventName});
    }

    public static synchronized void unregisterForm(Object form) {
        registrations.removeIf(r -> r[0] == form);
    }

    /** Fires an event of a component owned by the given form (the form itself for its own events). */
    public static void dispatchEvent(Object form, Object component, String eventName, Object... args) {
        List<Object[]> matching = new ArrayList<>();
        synchronized (EventDispatcher.class) {
            for (Object[] r : registrations) {
                if (r[0] == form && r[2].equals(eventName)) {
                    matching.add(r);
                }
            }
        }
        try {
            for (Object[] r : matching) {
                String name = (String) r[1];
                if (form.getClass().getField(name).get(form) != component) {
                    continue;
                }
                for (Method m : form.getClass().getMethods()) {
                    if (m.getName().equals(name + "$" + eventName) && m.getParameterCount() == args.length) {
                        m.invoke(form, args);
                    }
                }
            }
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(eventName, e);
        }
    }
}
