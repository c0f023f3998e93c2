/*
 * Declares a final ServiceManager whose constructor and five static methods each throw
 * java.lang.Error on entry, so no instance is made and no call returns or has any effect. Error is
 * not an Exception, so callers' catch blocks for Exception let it through.
 */
package android.os;

import java.util.Map;

/**
 * Stub whose members all fail with an unresolved compilation error.
 */
public final class ServiceManager {
    public ServiceManager() {
        throw new Error("Unresolved compilation problems: \n\tIBinder cannot be resolved to a type\n\tIBinder cannot be resolved to a type\n\tIBinder cannot be resolved to a type\n\tSyntax error, parameterized types are only available if source level is 1.5 or greater\n\tIBinder cannot be resolved to a type\n");
    }

    /**
     * Nothing is looked up, and the name argument is ignored.
     */
    public static IBinder getService(String name) {
        throw new Error("Unresolved compilation problem: \n\tIBinder cannot be resolved to a type\n");
    }

    public static void addService(String name, IBinder service) {
        throw new Error("Unresolved compilation problem: \n\tIBinder cannot be resolved to a type\n");
    }

    public static IBinder checkService(String name) {
        throw new Error("Unresolved compilation problem: \n\tIBinder cannot be resolved to a type\n");
    }

    public static String[] listServices() {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * The map argument is never read or stored, because the Error is raised before it is touched.
     */
    public static void initServiceCache(Map<String, IBinder> cache) {
        throw new Error("Unresolved compilation problems: \n\tSyntax error, parameterized types are only available if source level is 1.5 or greater\n\tIBinder cannot be resolved to a type\n");
    }
}
