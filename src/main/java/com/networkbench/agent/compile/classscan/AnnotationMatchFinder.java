/*
 * Reads one class file with ASM and collects an AnnotationMatch for each annotation whose
 * descriptor equals the one asked for. A single ClassVisitor sees class-level annotations and
 * hands out a small field or method visitor per member. Each of these sends its annotation
 * descriptors, with the member name, to the shared match helper. The results list and the dotted
 * class name are captured by these visitors, so the matches are complete only once accept returns.
 */
package com.networkbench.agent.compile.classscan;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Finds where an annotation, given by its type descriptor ("Ljava/lang/Deprecated;"), sits in a
 * class: on the class itself, a method or a field.
 */
public class AnnotationMatchFinder {

    public static Collection<AnnotationMatch> find(ClassReader reader, final String descriptor) {
        final Collection<AnnotationMatch> matches = new ArrayList<AnnotationMatch>();
        // ASM gives internal names with slashes, while matches report the dotted form; com/a/B
        // becomes com.a.B.
        final String className = reader.getClassName().replace('/', '.');
        // The flags given to accept skip method bodies, debug info and frames, while annotations
        // on the class, its fields and its methods are still visited.
        reader.accept(new ClassVisitor(Opcodes.ASM9) {

            private AnnotationVisitor match(String desc, String memberName) {
                if (descriptor.equals(desc)) {
                    matches.add(new AnnotationMatch(className, memberName));
                }
                // Returning null tells ASM not to walk the annotation's values, since a match
                // needs only the descriptor.
                return null;
            }

            @Override
            public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                return match(desc, null);
            }

            @Override
            public FieldVisitor visitField(int access, final String name, String desc, String signature, Object value) {
                return new FieldVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotationDesc, boolean visible) {
                        return match(annotationDesc, name);
                    }
                };
            }

            @Override
            public MethodVisitor visitMethod(int access, final String name, String desc, String signature, String[] exceptions) {
                return new MethodVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String annotationDesc, boolean visible) {
                        return match(annotationDesc, name);
                    }
                };
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return matches;
    }
}
