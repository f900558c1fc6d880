/*
 * Holds the settings in force behind a volatile field. They start with an event limit of
 * SessionEventStore.EVENT_LIMIT.
 */
package settings;

import app.events.SessionEventStore;

/**
 * Hands out the settings in force.
 */
public final class SettingsProvider {
    public static final class SessionLimits {
        public final int maxEvents;

        public SessionLimits(int maxEvents) {
            this.maxEvents = maxEvents;
        }
    }

    public static final class Settings {
        public final SessionLimits sessionLimits;

        public Settings(SessionLimits sessionLimits) {
            this.sessionLimits = sessionLimits;
        }
    }

    /**
     * Volatile so that a replaced Settings object is seen by other threads at once. Readers take
     * one snapshot through getSettings.
     */
    public volatile Settings settings = new Settings(new SessionLimits(SessionEventStore.EVENT_LIMIT));

    public Settings getSettings() {
        return settings;
    }
}
