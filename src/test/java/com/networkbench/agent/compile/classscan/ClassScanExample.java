package com.networkbench.agent.compile.classscan;

import org.junit.Test;

import java.io.FileInputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Set;

/**
 * The library in use: finds classes by type and by annotation, lists them in a Component, then
 * sends a file to an upload server (stubs/UploadServer.java) in FileUploader's three ways.
 * Arguments: the server's URL and the file to send.
 */
public class ClassScanExample {

    public static void main(String[] args) throws Exception {
        Component component = new Component("classscan");
        // This class's code source is its classes directory or jar, so only this project's classes
        // are scanned.
        Set<URL> ownClasses = Collections.singleton(ClassScanner.class.getProtectionDomain().getCodeSource().getLocation());
        for (TypeMatch match : ClassScanner.findClassesByType(Runnable.class, "com/networkbench/agent/compile/classscan", ownClasses)) {
            component.addChild(new ComponentElement(match.toString()));
        }
        Set<URL> junitJar = Collections.singleton(Test.class.getProtectionDomain().getCodeSource().getLocation());
        // Scans the jar that JUnit's Test came from.
        for (AnnotationMatch match : ClassScanner.findClasses(Deprecated.class, "junit/framework", junitJar)) {
            component.addChild(new ComponentElement(match.toString()));
        }
        System.out.println(component);

        FileUploader uploader = new FileUploader(args[0], "example", "sent by ClassScanExample");
        uploader.upload(new FileInputStream(args[1]));
        // upload reads its stream to the end, so sendFile needs a new one.
        uploader.fileStream = new FileInputStream(args[1]);
        uploader.sendFile();
        // Takes a path and opens the file itself.
        uploader.sendMappingFile(args[1]);
    }
}
