/*
 * Builds names scoped under a type's canonical name, joined by a dot.
 */
package com.milerio.android.f;

/**
 * The Class ClassNames provides utility methods to generate class names.
 * 
 */
public final class ClassNames {

    /**
     * Utility method to create names based on the canonical name of a type.
     * @param type the class type whose canonical name is used as prefix
     * @param className the class name
     * @return the class name, prefixed with the canonical name of the type
     */
    public static String qualifiedName(final Class type, final String className) {
        // For type com.x.Foo and "BAR" the result is "com.x.Foo.BAR"; a type with no canonical
        // name, such as an anonymous class, gives the prefix "null".
        return String.format("%s.%s", type.getCanonicalName(), className);
    }
}
