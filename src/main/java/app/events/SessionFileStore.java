/*
 * Lays out the event store's folders under one root and provides the file helpers used around
 * them. The constructor creates the sessions folder and the three report folders at once, so the
 * public fields name existing folders unless creation fails. Per-session folders are made on
 * demand by getSessionFile. toList and deleteFile are static helpers for folder listings and
 * removal.
 */
package app.events;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The folders of the event store under one root: a folder per session, and the report folders.
 */
public final class SessionFileStore {
    public final File sessionsDir;
    public final File reportsDir;
    public final File priorityReportsDir;
    public final File secondaryPriorityReportsDir;

    public SessionFileStore(File root) {
        this.sessionsDir = makeDir(new File(root, "sessions"));
        this.reportsDir = makeDir(new File(root, "reports"));
        this.priorityReportsDir = makeDir(new File(root, "priority-reports"));
        this.secondaryPriorityReportsDir = makeDir(new File(root, "secondary-priority-reports"));
    }

    private static File makeDir(File dir) {
        // The mkdirs result is ignored because it is false both when the folder already exists and
        // when creation fails, so a failure only shows later, when the folder is used.
        dir.mkdirs();
        return dir;
    }

    /**
     * The file named name in the session's folder, which is created if needed.
     */
    public File getSessionFile(String sessionId, String name) {
        return new File(makeDir(new File(sessionsDir, sessionId)), name);
    }

    /**
     * A modifiable list of the array's items; an empty list for null, as listFiles gives for a
     * missing folder.
     */
    public static <T> List<T> toList(T[] array) {
        return array == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Deletes a file, or a folder with everything it holds.
     */
    public static boolean deleteFile(File file) {
        // listFiles gives null for a plain file, which ends the recursion there. Children are
        // deleted before their folder because File.delete refuses a folder that is not empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }
}
