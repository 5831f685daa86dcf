// Stand-in for Fabric API (not served by any registry here): plain, called members only.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Keeps its callbacks in order; the invoker calls each of them. */
public final class Event<T> {
    private final List<T> callbacks = new ArrayList<>();
    private final T invoker;

    /** The factory makes the invoker from the live list of callbacks. */
    public Event(Function<List<T>, T> invokerFactory) {
        invoker = invokerFactory.apply(callbacks);
    }

    public void register(T callback) {
        callbacks.add(callback);
    }

    public T invoker() {
        return invoker;
    }
}
