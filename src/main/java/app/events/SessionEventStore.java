/*
 * Persists session events as individual files under per-session directories and lists report files
 * waiting to be sent. persistEvent encodes an event and writes it under a name built from a
 * per-instance counter, then trims the session directory back to the configured event limit.
 * getPendingFiles puts the two priority report directories ahead of the regular reports directory.
 * getSessionIds lists session directory names in descending order. readFile and writeFile are the
 * UTF-8 text helpers for file content.
 */
package app.events;

import android.util.Log;

import common.FileOrdering;

import core.SessionEvent;

import fileutil.DataSink;
import fileutil.EventFileFilter;
import fileutil.Strings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import serialization.EventSerializer;

import settings.SettingsProvider;

/**
 * Stores session events as files and lists the report files waiting to be sent.
 */
public final class SessionEventStore {

    public static final Charset utf8 = Charset.forName("UTF-8");
    public static final int EVENT_LIMIT = 15;

    /**
     * Per-instance sequence for event file names; it starts at 0 for each new store, and
     * getAndIncrement gives each concurrent caller a distinct number.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);

    public static final EventSerializer eventSerializer = new EventSerializer();

    public static final FileOrdering fileAgeComparator = new FileOrdering(3);

    public static final EventFileFilter fileFilter = new EventFileFilter(2);

    public final DataSink dataSink;
    public final SessionFileStore fileStore;
    public final SettingsProvider settings;

    public SessionEventStore(SessionFileStore fileStore, SettingsProvider settings, DataSink dataSink) {
        this.fileStore = fileStore;
        this.settings = settings;
        this.dataSink = dataSink;
    }

    /**
     * Deletes each file in the list; the boolean result of delete is not checked, so a file that
     * cannot be removed is passed over without notice.
     */
    public static void deleteFiles(List list) {
        for (File file : (List<File>) list) {
            file.delete();
        }
    }

    /**
     * Collects the whole file as bytes before decoding, so a multi-byte UTF-8 character split
     * across two 8192-byte reads still decodes correctly. Reading stops when read returns -1 at
     * end of file, and an empty file yields an empty string.
     */
    public static String readFile(File src) throws IOException {
        byte[] buffer = new byte[8192];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (FileInputStream fis = new FileInputStream(src)) {
            while (true) {
                int countRead = fis.read(buffer);
                if (countRead <= 0) {
                    return new String(bos.toByteArray(), utf8);
                }
                bos.write(buffer, 0, countRead);
            }
        }
    }

    /**
     * Truncates and overwrites any existing file, and try-with-resources closes (and flushes) the
     * writer even when write throws.
     */
    public static void writeFile(File targetFile, String text) throws IOException {
        try (OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(targetFile), utf8)) {
            osw.write(text);
        }
    }

    /**
     * Result order: files from the two priority directories sorted together by fileAgeComparator,
     * then the reports directory files sorted on their own, so every priority file comes before
     * every regular report.
     */
    public final ArrayList getPendingFiles() {
        ArrayList pendingFiles = new ArrayList();
        SessionFileStore store = this.fileStore;
        pendingFiles.addAll(SessionFileStore.toList(store.priorityReportsDir.listFiles()));
        pendingFiles.addAll(SessionFileStore.toList(store.secondaryPriorityReportsDir.listFiles()));
        Collections.sort(pendingFiles, fileAgeComparator);
        List fileList = SessionFileStore.toList(store.reportsDir.listFiles());
        Collections.sort(fileList, fileAgeComparator);
        pendingFiles.addAll(fileList);
        return pendingFiles;
    }

    /**
     * Session IDs are the entry names of sessionsDir in descending lexicographic order; the
     * TreeSet also drops duplicate names.
     */
    public final NavigableSet getSessionIds() {
        return new TreeSet(SessionFileStore.toList(this.fileStore.sessionsDir.list())).descendingSet();
    }

    public final void persistEvent(SessionEvent event, String sessionId, boolean isHighPriority) {
        SessionFileStore store = this.fileStore;
        int maxEvents = this.settings.getSettings().sessionLimits.maxEvents;

        String jsonStr = EventSerializer.ENCODER.encode(event);

        try {
            // For example, counter value 42 with high priority gives the parts "event",
            // "0000000042" and "_"; padding to ten digits gives every number the same width, so
            // the numeric parts also compare correctly as text.
            String fileNameStr = Strings.concat("event", String.format(Locale.US, "%010d", this.eventCounter.getAndIncrement()), isHighPriority ? "_" : "");
            writeFile(store.getSessionFile(sessionId, fileNameStr), jsonStr);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }

        // Delete event files in sorted order until at most maxEvents remain for the session.
        EventFileFilter fileFilter = new EventFileFilter(3);
        File dirFile = new File(store.sessionsDir, sessionId);
        // Pruning runs even when the write above failed; mkdirs makes sure the session directory
        // exists before it is listed.
        dirFile.mkdirs();
        List eventFiles = SessionFileStore.toList(dirFile.listFiles(fileFilter));
        Collections.sort(eventFiles, new FileOrdering(4));
        // Deletes from the front of the sorted list: with 17 files and maxEvents 15, the first two
        // files in FileOrdering(4) order are removed and the loop stops at 15.
        int totalFiles = eventFiles.size();
        for (File eventFile : (List<File>) eventFiles) {
            if (totalFiles <= maxEvents) {
                break;
            }
            SessionFileStore.deleteFile(eventFile);
            totalFiles--;
        }
    }
}
