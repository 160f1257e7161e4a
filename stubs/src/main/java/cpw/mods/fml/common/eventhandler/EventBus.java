// Stand-in for FML 1.7.10, the host: only what Eyes calls.
package cpw.mods.fml.common.eventhandler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {

    private final List<Object> targets = new ArrayList<Object>();
    private final List<Method> listeners = new ArrayList<Method>();

    /** Collects the target's {@link SubscribeEvent} methods. */
    public void register(Object target) {
        // Registering one object twice doubles its listeners here; FML's bus ignores the second
        // call.
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterTypes().length == 1) {
                this.targets.add(target);
                this.listeners.add(method);
            }
        }
    }

    /** Calls each listener whose parameter type accepts the event. */
    public void post(Object event) {
        for (int i = 0; i < this.listeners.size(); i++) {
            Method method = this.listeners.get(i);
            if (method.getParameterTypes()[0].isInstance(event)) {
                try {
                    method.invoke(this.targets.get(i), event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
