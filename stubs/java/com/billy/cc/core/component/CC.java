// Stand-in for the CC component bus, which the registry does not serve: only the members this app calls.
package com.billy.cc.core.component;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One call on the component bus. Components register by name with registerComponent;
 * obtainBuilder(name)...build().call() runs the registered component's onCall on the calling
 * thread. A name that nothing registered does nothing.
 */
public class CC {
    private static final Map<String, IComponent> COMPONENTS = new ConcurrentHashMap<>();

    private final String componentName;
    private final String actionName;
    private final Context context;
    private final Map<String, Object> params;

    private CC(Builder builder) {
        componentName = builder.componentName;
        actionName = builder.actionName;
        context = builder.context;
        params = builder.params;
    }

    public static void registerComponent(IComponent component) {
        COMPONENTS.put(component.getName(), component);
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public void call() {
        IComponent component = COMPONENTS.get(componentName);
        if (component != null) {
            component.onCall(this);
        }
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * The context given to setContext, or null.
     */
    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public <T> T getParamItem(String key) {
        return (T) params.get(key);
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private Context context;
        private final Map<String, Object> params = new HashMap<>();

        private Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder addParam(String key, Object value) {
            params.put(key, value);
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
