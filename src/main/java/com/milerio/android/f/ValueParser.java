/*
 * Converts property text into booleans, numbers, enums and string sets, and joins sets back into
 * text, returning the caller's default instead of throwing when input is missing or malformed. The
 * Object overload of parseInteger routes through the String one, and ResourceReader relies on
 * these parsers for string-typed resources.
 */
package com.milerio.android.f;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The Class ValueParser implements a set of useful methods to parse the different property values. If
 * the value is invalid, instead of raising an exception those methods will simply return the default
 * value it was received as a parameter.
 * 
 */
public final class ValueParser {

    /**
     * String to Boolean.
     * @param value the value
     * @param def the default
     * @return the boolean, or default if no value.
     */
    public static Boolean parseBoolean(final String value, final Boolean def) {
        // Only null falls back to def; any other text is parsed, so "yes" yields false, not the
        // default.
        return value != null ? Boolean.valueOf(value) : def;
    }

    /**
     * String to Integer.
     * @param value the value
     * @param def the default
     * @return the integer value, or the default if invalid.
     */
    public static Integer parseInteger(final String value, final Integer def) {
        Integer result = def;
        if (value != null) {
            try {
                // Integer.valueOf accepts an optional sign but no spaces or decimals: "-12" gives
                // -12, while " 12", "1.5" and "3000000000" keep the default.
                result = Integer.valueOf(value);
            } catch (NumberFormatException e) {
                // nope, keep default
            }
        }
        return result;
    }

    /**
     * Parses an object as an integer, using its string form.
     * @param value the source object
     * @param def the default value
     * @return the resulting integer or default
     */
    public static Integer parseInteger(final Object value, final Integer def) {
        // Goes through toString, so an Integer passes through, while a Double such as 2.0 becomes
        // "2.0" and falls back to def.
        String text = value == null ? null : value.toString();
        return parseInteger(text, def);
    }

    /**
     * String to Long.
     * @param value the value
     * @param def the default value
     * @return the long value, or default if invalid.
     */
    public static Long parseLong(final String value, final Long def) {
        Long result = def;
        if (value != null) {
            try {
                // Same rules as parseInteger over the long range, so "3000000000" parses here.
                result = Long.valueOf(value);
            } catch (NumberFormatException e) {
                // nope, keep default
            }
        }
        return result;
    }

    /**
     * Transforms a String with the splitters into a set of strings.
     * @param value the content
     * @param splitter the splitter, as a regular expression
     * @return the set of strings, or null if no value
     */
    public static Set splitToSet(final String value, final String splitter) {
        Set strings = null;
        if (value != null) {
            strings = new HashSet();
            // The splitter is a regular expression, so "." must be escaped; duplicates collapse,
            // order is lost, and trailing empty pieces are dropped: "a,b,a," split on "," gives
            // {a, b}.
            Collections.addAll(strings, value.split(splitter));
        }
        return strings;
    }

    /**
     * Joins a set of strings, using the joiner, to generate a String.
     * @param set the set of strings
     * @param joiner the joiner
     * @return the resulting string
     */
    public static String joinSet(final Set set, final String joiner) {
        String result = null;
        if (set != null) {
            StringBuilder line = new StringBuilder();
            // The flag puts the joiner only between items, in the set's iteration order: {x, y}
            // with ", " gives "x, y" or "y, x"; an empty set gives an empty string.
            boolean first = true;

            // Elements must be Strings; the loop's implicit cast throws ClassCastException on the
            // first element that is not.
            for (String value : (Set<String>) set) {
                if (first) {
                    first = false;
                } else {
                    line.append(joiner);
                }

                line.append(value);
            }
            result = line.toString();
        }
        return result;
    }

    /**
     * Parses a string as an enumeration, for any class type. This method avoids the exception aligned
     * with the Java 'Enum.valueOf(cls,str)' method.
     * @param cls the class type
     * @param str the name of the element
     * @param def the default
     * @return the enumeration value
     */
    public static Enum parseEnum(final Class cls, final String str, final Enum def) {
        Enum result = def;
        try {
            // An unknown name, a wrong letter case, a null name, a null class or a non-enum class
            // all keep def; parseEnum(EncryptionMethod.class, "EM_DES", d) gives EM_DES, while
            // "em_des" gives d.
            result = Enum.valueOf(cls, str);
        } catch (IllegalArgumentException | NullPointerException e) {
            // nope, keep default; a null name throws NullPointerException
        }
        return result;
    }
}
