/*
 * Selects event files from a folder listing by their name prefix.
 */
package fileutil;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts event files: names that start with "event". Kind 3 is the one persistEvent uses.
 */
public final class EventFileFilter implements FilenameFilter {
    public final int kind;

    public EventFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.startsWith("event");
    }
}
