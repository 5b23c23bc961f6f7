package com.networkbench.agent.compile.classscan;

/**
 * A place where an annotation is used: on a class (memberName is null), or on one of its methods
 * or fields (memberName names it).
 */
public class AnnotationMatch {
    public final String className;
    /**
     * Null for an annotation on the class. toString then gives "a.B" rather than "a.B.run".
     */
    public final String memberName;

    public AnnotationMatch(String className, String memberName) {
        this.className = className;
        this.memberName = memberName;
    }

    @Override
    public String toString() {
        return memberName == null ? className : className + "." + memberName;
    }
}
