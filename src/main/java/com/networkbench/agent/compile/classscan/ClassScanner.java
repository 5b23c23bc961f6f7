/*
 * Finds compiled classes under one package within a set of classpath URLs and runs ASM-based
 * matchers over their bytecode. Both public finders first call filterByPackage, which asks
 * scanUrls for every class entry in the URLs' directories and jar files and keeps only paths under
 * the package prefix. Each kept path is then loaded as a resource through ClassScanner's own class
 * loader and read fully into memory. The bytes go to AnnotationMatchFinder or TypeMatchFinder, so
 * a listed class is matched only if that loader can also reach it.
 */
package com.networkbench.agent.compile.classscan;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;

public class ClassScanner {

    /**
     * Builds the annotation's JVM descriptor, so com.a.Tag becomes "Lcom/a/Tag;", and collects
     * what AnnotationMatchFinder reports. basePackage must use slashes, because filterByPackage
     * compares it with resource paths. A class whose bytes cannot be read is printed and skipped,
     * so the result may be partial.
     */
    public static Collection<AnnotationMatch> findClasses(Class<?> annotation, String basePackage, Set<URL> urls) {
        String annotationDescriptor = "L" + annotation.getName().replace('.', '/') + ";";
        Map<String, URL> resources = filterByPackage(basePackage, urls);
        Collection<AnnotationMatch> classes = new ArrayList<AnnotationMatch>();
        for (Map.Entry<String, URL> entry : resources.entrySet()) {
            String className = entry.getKey();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // The key is a path such as "com/a/B.class"; the leading slash makes the lookup
                // start at the classpath root instead of this class's package.
                InputStream is = ClassScanner.class.getResourceAsStream("/" + className);
                StreamUtils.copy(is, bos, true);
                classes.addAll(AnnotationMatchFinder.find(new ClassReader(bos.toByteArray()), annotationDescriptor));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return classes;
    }

    public static Collection<TypeMatch> findClassesByType(Class<?> type, String basePackage, Set<URL> urls) {

        String typeName = Type.getType(type).getInternalName();

        Map<String, URL> resources = filterByPackage(basePackage, urls);

        Collection<TypeMatch> classes = new ArrayList<TypeMatch>();

        for(Map.Entry<String, URL> entry:resources.entrySet()) {
            String className = entry.getKey();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                InputStream is = ClassScanner.class.getResourceAsStream("/"+className);
                StreamUtils.copy(is, bos, true);
                classes.addAll(TypeMatchFinder.find(new ClassReader(bos.toByteArray()), typeName));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return classes;
    }


    /**
     * A trailing slash makes the prefix match whole package segments: "com/a" becomes "com/a/",
     * which keeps "com/a/B.class" and drops "com/ab/C.class". The keys are copied to an array
     * first because removing from the map while iterating its key set would throw
     * ConcurrentModificationException.
     */
    private static Map<String, URL> filterByPackage(String basePackage, Set<URL> urls) {
        if (!basePackage.endsWith("/")) {
            basePackage = basePackage + "/";
        }

        Map<String, URL> foundClasses = scanUrls(Pattern.compile("(.*).class"), urls);
        String[] classList = foundClasses.keySet().toArray(new String[0]);

        for (int i = classList.length - 1; i >= 0; i--) {
            String key = classList[i];
            if (!key.startsWith(basePackage)) {
                foundClasses.remove(key);
            }
        }
        return foundClasses;
    }

    /**
     * Maps each entry path matching ptrn to the base URL it came from; when two URLs hold the same
     * path, the later one wins. A directory yields paths relative to itself, a jar yields its
     * entry names, and a URL that is neither adds nothing. The process exits if a jar cannot be
     * read.
     */
    static Map<String, URL> scanUrls(Pattern ptrn, Collection<URL> urls) {
        Map<String, URL> foundTypes = new HashMap<String, URL>();

        for (URL u : urls) {
            URL base = toJarBaseUrl(u);
            File localFile = null;


            try {
                localFile = new File(URLDecoder.decode(base.getFile(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                System.exit(1);
                return foundTypes;
            }


            if (localFile.isDirectory()) {

                for (File file : FileCollector.listMatchingFiles(localFile, ptrn)) {
                    // The +1 skips the separator after the root, so root /out and file
                    // /out/com/a/B.class give the key com/a/B.class.
                    int beginIndex = localFile.getAbsolutePath().length() + 1;
                    String filePath = file.getAbsolutePath().substring(beginIndex);

                    foundTypes.put(filePath, base);
                }
            } else if (localFile.isFile()) {
                JarFile jarfile = null;
                try {
                    jarfile = new JarFile(localFile);
                    for (Enumeration<JarEntry> e = jarfile.entries(); e.hasMoreElements(); ) {
                        JarEntry item = e.nextElement();
                        String itemName = item.getName();
                        if (ptrn.matcher(itemName).matches())
                            foundTypes.put(itemName, base);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    System.exit(1);
                } finally {
                    if (jarfile != null)
                        try {
                            jarfile.close();
                        } catch (IOException ignored) {
                        }
                }
            }
        }


        return foundTypes;
    }


    // Turns "jar:<location>!/<entry>" into "<location>"
    private static URL toJarBaseUrl(URL u) {
        String SEP = "!/";

        if ("jar".equals(u.getProtocol())) {
            try {
                // Drops the four-character "jar:" prefix and the "!/entry" tail, so
                // "jar:file:/lib/a.jar!/com/X.class" gives "file:/lib/a.jar"; if that fails, the
                // URL is returned unchanged.
                String externalForm = u.toString().substring(4);
                int index = externalForm.indexOf(SEP);
                if (index > 0) externalForm = externalForm.substring(0, index);
                u = new URL(externalForm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return u;
    }

    static class FileCollector {

        private final List<File> files = new ArrayList<File>();
        private final FileFilter filter;

        /**
         * listFiles is called only for its filter's side effects. The filter recurses into each
         * subdirectory itself and adds every matching file to files, so the whole tree is
         * collected depth-first and the returned array is ignored.
         */
        public static List<File> listMatchingFiles(File f, Pattern ptrn) {
            FileCollector fc = new FileCollector(ptrn);
            f.listFiles(fc.filter);
            return fc.files;
        }

        private FileCollector(final Pattern ptrn) {
            this.filter = new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory())
                        f.listFiles(this);
                    // The pattern must match the whole absolute path, not just the file name.
                    boolean matches = ptrn.matcher(f.getAbsolutePath()).matches();
                    if (matches)
                        files.add(f);

                    return matches;
                }
            };
        }
    }

}
