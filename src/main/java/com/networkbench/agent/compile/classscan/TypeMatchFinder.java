package com.networkbench.agent.compile.classscan;

import org.objectweb.asm.ClassReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * Matches a class whose superclass or one of whose interfaces is the given internal name
 * ("java/lang/Runnable").
 */
public class TypeMatchFinder {

    public static Collection<TypeMatch> find(ClassReader reader, String internalName) {
        // Holds at most one match.
        Collection<TypeMatch> matches = new ArrayList<TypeMatch>();
        // Only direct supertypes count, so a subclass of a matching class is not found.
        // getSuperName is null for java/lang/Object, and equals then gives false.
        if (internalName.equals(reader.getSuperName())
                || Arrays.asList(reader.getInterfaces()).contains(internalName)) {
            matches.add(new TypeMatch(reader.getClassName().replace('/', '.')));
        }
        return matches;
    }
}
