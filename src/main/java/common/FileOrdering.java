/*
 * Compares files by name. Kind 3 reverses the order so the largest name comes first; any other
 * kind gives ascending name order.
 */
package common;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by name. Kind 4 orders event files oldest first; kind 3 orders report files newest
 * first.
 */
public final class FileOrdering implements Comparator<File> {
    public final int kind;

    public FileOrdering(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(File first, File second) {
        int byName = first.getName().compareTo(second.getName());
        // Example: report1 against report4 compares negative by name, so kind 3 returns a positive
        // value and report4 sorts first.
        return kind == 3 ? -byName : byName;
    }
}
