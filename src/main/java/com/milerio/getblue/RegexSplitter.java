/*
 * Compiles the regex once and hands it to each RegexEnumerator; an invalid regex throws
 * PatternSyntaxException from the constructor.
 */
package com.milerio.getblue;

import java.util.Enumeration;
import java.util.regex.Pattern;

public final class RegexSplitter implements Splitter {

    Pattern pattern;

    public RegexSplitter(String regex) {
        this.pattern = Pattern.compile(regex);
    }

    @Override
    public final String getPattern() {
        return pattern.pattern();
    }

    @Override
    public final Enumeration split(byte[] buffer, int offset, int length) {
        return new RegexEnumerator(this, buffer, offset, length);
    }
}
