/*
 * Holds a named component, its kind and an ordered list of child elements; the one-argument
 * constructor sets the kind to other, and enabled starts false.
 */
package com.networkbench.agent.compile.classscan;

import java.util.ArrayList;
import java.util.List;

public class Component {
    public final String name;
    public final ComponentType type;
    public final List<ComponentElement> children;
    public boolean enabled;

    public enum ComponentType {
        activity,
        service,
        receiver,
        other
    }

    public Component(String name) {
        this(name, ComponentType.other);
    }

    public Component(String name, ComponentType type) {
        enabled = false;
        children = new ArrayList<ComponentElement>();
        this.name = name;
        this.type = type;
    }

    public void addChild(ComponentElement child) {
        children.add(child);
    }

    @Override
    public String toString() {
        // Children are joined with ", " and nothing follows the last, so two children give
        // "component : {name: X, type: activity, A, B} ".
        StringBuilder sb = new StringBuilder("component : {");
        sb.append("name: " + name + ", ");
        sb.append("type: " + type + ", ");
        int size = children.size();
        for (int i = 0; i < size; i++) {
            sb.append(children.get(i).toString());
            if (i < size - 1) {
                sb.append(", ");
            }
        }
        sb.append("} ");
        return sb.toString();
    }

}
