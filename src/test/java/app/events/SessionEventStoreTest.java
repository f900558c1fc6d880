/*
 * Tests SessionEventStore against a temporary folder. It covers event trimming, file naming and
 * content, session order, the order of pending report files and their deletion, and a round trip
 * of non-ASCII text. The TemporaryFolder rule gives each test a fresh root, so nothing carries
 * over between tests.
 */
package app.events;

import core.SessionEvent;

import fileutil.DataSink;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import settings.SettingsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SessionEventStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static List<String> names(List<File> files) {
        List<String> names = new ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    @Test
    public void persistKeepsTheNewestEventsAndPendingFilesPutPriorityReportsFirst() throws Exception {
        // The README's example.
        SessionFileStore files = new SessionFileStore(folder.getRoot());
        SessionEventStore store = new SessionEventStore(files, new SettingsProvider(), new DataSink() {});
        for (int i = 0; i < 20; i++) {
            // Writes twenty events to session-1. Only the last one passes true, and the kept file
            // names show it as a trailing underscore.
            store.persistEvent(new SessionEvent("tap", 1000 + i), "session-1", i == 19);
        }
        store.persistEvent(new SessionEvent("open", 1), "session-2", false);

        List<String> kept = names(SessionFileStore.toList(new File(files.sessionsDir, "session-1").listFiles()));
        // Listing order is not defined, so the names are sorted. Zero-padded numbers make name
        // order match write order.
        kept.sort(null);
        // With the default settings fifteen files remain: events 0 to 4 are dropped and 5 to 19
        // are kept.
        assertEquals(15, kept.size());
        assertEquals("event0000000005", kept.get(0));
        assertEquals("event0000000019_", kept.get(14));
        JSONObject last = new JSONObject(SessionEventStore.readFile(files.getSessionFile("session-1", "event0000000019_")));
        assertEquals("tap", last.getString("type"));
        assertEquals(1019, last.getLong("timestamp"));
        // session-2, the session written last, is expected first.
        assertEquals(Arrays.asList("session-2", "session-1"), new ArrayList<>(store.getSessionIds()));

        SessionEventStore.writeFile(new File(files.reportsDir, "report3"), "{}");
        SessionEventStore.writeFile(new File(files.priorityReportsDir, "report1"), "{}");
        SessionEventStore.writeFile(new File(files.secondaryPriorityReportsDir, "report2"), "{}");
        // Priority and secondary-priority reports come before ordinary reports, with the largest
        // name first. report2 comes before report1 even though they sit in different folders.
        assertEquals(Arrays.asList("report2", "report1", "report3"), names(store.getPendingFiles()));
        SessionEventStore.writeFile(new File(files.reportsDir, "report6"), "{}");
        SessionEventStore.writeFile(new File(files.priorityReportsDir, "report4"), "{}");
        // report4 and report6 land at the front of their groups. This shows that each group is
        // ordered by name across its folders, not by write time.
        assertEquals(Arrays.asList("report4", "report2", "report1", "report6", "report3"), names(store.getPendingFiles()));

        SessionEventStore.deleteFiles(store.getPendingFiles());
        assertTrue(store.getPendingFiles().isEmpty());
    }

    @Test
    public void writeThenReadGivesNonAsciiTextBack() throws Exception {
        File file = folder.newFile("text");
        SessionEventStore.writeFile(file, "Zoë – 東京 ✓");
        // Accented, CJK and symbol characters must survive, so writeFile and readFile must use the
        // same charset.
        assertEquals("Zoë – 東京 ✓", SessionEventStore.readFile(file));
    }
}
