package com.jalbeza.audio;

import java.util.HashMap;
import java.util.Map;

/**
 * A bible version's reading-aloud settings. bibleMap holds one for each version that the settings
 * screen stores, keyed by its bible code.
 */
public class AudioLink {
    public static final Map<String, AudioLink> bibleMap = new HashMap<String, AudioLink>();

    static {
        bibleMap.put("RVR1960", new AudioLink("es-ES"));
        bibleMap.put("RVR09", new AudioLink("es-ES"));
        bibleMap.put("NVI", new AudioLink("es-ES"));
    }

    private final String locale;

    AudioLink(String locale) {
        this.locale = locale;
    }

    /** The engine's language as "xx-YY" or "xx"; empty or null leaves the choice to the service. */
    public String getLocale() {
        return locale;
    }
}
