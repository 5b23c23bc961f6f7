/*
 * Names one child of a Component; its toString is the form the Component's own text embeds.
 */
package com.networkbench.agent.compile.classscan;

/**
 * One child element of a Component.
 */
public class ComponentElement {
    public final String name;

    public ComponentElement(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "element : {name: " + name + "}";
    }
}
