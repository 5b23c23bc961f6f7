package com.networkbench.agent.compile.classscan;

/**
 * A class whose superclass or one of whose interfaces is the type searched for.
 */
public class TypeMatch {
    /**
     * Dotted binary name, as in "a.B". Nested classes keep their "$".
     */
    public final String className;

    public TypeMatch(String className) {
        this.className = className;
    }

    @Override
    public String toString() {
        return className;
    }
}
