/*
 * Orders strings by the integer in capture group 1 of the pattern's first match, so with a
 * digit-group pattern "clip12" sorts after "clip3"; a string with no match counts as 0.
 */
package app.editor.timeline;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PatternNumberComparator implements Comparator {
    public final Pattern numberPattern;

    public PatternNumberComparator(Pattern numberPattern) {
        this.numberPattern = numberPattern;
    }

    @Override
    public int compare(Object o1, Object o2) {
        int n1 = 0, n2 = 0;
        String s1 = (String) o1, s2 = (String) o2;

        Matcher m1 = numberPattern.matcher(s1);
        // The pattern must define group 1, and a captured number that is not a valid int throws
        // NumberFormatException.
        if (m1.find()) n1 = Integer.parseInt(m1.group(1));
        Matcher m2 = numberPattern.matcher(s2);
        if (m2.find()) n2 = Integer.parseInt(m2.group(1));
        return Integer.compare(n1, n2);
    }
}
