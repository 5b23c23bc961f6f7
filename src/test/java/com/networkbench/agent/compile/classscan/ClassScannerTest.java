/*
 * Exercises ClassScanner against three class sources: the compiled test classes, the main classes,
 * and a jar built at run time that holds only Fixture. Fixture carries @Deprecated on itself, on a
 * field and on a method, and implements Runnable, while SubFixture extends it, so each search has
 * a known answer. Results are turned into sorted strings, so the order in which the scanner finds
 * classes does not matter.
 */
package com.networkbench.agent.compile.classscan;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

public class ClassScannerTest {
    private static final String PACKAGE = "com/networkbench/agent/compile/classscan";
    /**
     * getName gives the binary name of a nested class, with a dollar sign, which is the dotted
     * form the matches report.
     */
    private static final String FIXTURE = Fixture.class.getName();

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Deprecated
    static class Fixture implements Runnable {
        @Deprecated
        int field;

        @Deprecated
        public void run() {
        }
    }

    static class SubFixture extends Fixture {
    }

    private static List<String> names(Collection<?> matches) {
        List<String> names = new ArrayList<String>();
        for (Object match : matches) {
            names.add(match.toString());
        }
        Collections.sort(names);
        return names;
    }

    private static Set<URL> location(Class<?> type) {
        // The code source location is the directory or jar the class was loaded from.
        return Collections.singleton(type.getProtectionDomain().getCodeSource().getLocation());
    }

    @Test
    public void findsAnnotationsAndTypesInADirectory() {
        Set<URL> testClasses = location(ClassScannerTest.class);
        assertEquals(List.of(FIXTURE, FIXTURE + ".field", FIXTURE + ".run"),
                names(ClassScanner.findClasses(Deprecated.class, PACKAGE, testClasses)));
        assertEquals(List.of(FIXTURE), names(ClassScanner.findClassesByType(Runnable.class, PACKAGE, testClasses)));
        // The expected result holds SubFixture alone, because Fixture is not reported as its own
        // supertype.
        assertEquals(List.of(SubFixture.class.getName()),
                names(ClassScanner.findClassesByType(Fixture.class, PACKAGE, testClasses)));

        Set<URL> mainClasses = location(ClassScanner.class);
        // Among the main classes of this package, FileUploader is expected to be the sole
        // Runnable.
        assertEquals(List.of(FileUploader.class.getName()),
                names(ClassScanner.findClassesByType(Runnable.class, PACKAGE, mainClasses)));
        // The test expects a prefix that ends partway through a segment, class instead of
        // classscan, to find nothing.
        assertEquals(List.of(), names(ClassScanner.findClassesByType(Runnable.class, "com/networkbench/agent/compile/class", mainClasses)));
    }

    @Test
    public void findsAnnotationsAndTypesInAJar() throws Exception {
        File jar = temp.newFile("fixture.jar");
        String entry = FIXTURE.replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
             InputStream in = Fixture.class.getResourceAsStream("/" + entry)) {
            out.putNextEntry(new JarEntry(entry));
            // close is false so that copy leaves the streams open; the try-with-resources block
            // closes them afterwards, which also finishes the jar.
            StreamUtils.copy(in, out, false);
        }
        // A jar: URL ending in !/ names the root of the archive.
        Set<URL> jarUrl = Collections.singleton(new URL("jar:" + jar.toURI().toURL() + "!/"));
        assertEquals(List.of(FIXTURE, FIXTURE + ".field", FIXTURE + ".run"),
                names(ClassScanner.findClasses(Deprecated.class, PACKAGE, jarUrl)));
        assertEquals(List.of(FIXTURE), names(ClassScanner.findClassesByType(Runnable.class, PACKAGE, jarUrl)));
    }
}
