package com.jalbeza.bible;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.jalbeza.biblespanish";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "spanish_free";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "2.2";
  public static final boolean AUDIO_FREE = true;
  public static final String ADMOB_OPEN_ID = "YOUR_ADMOB_OPEN_ID";
  public static final String BANNER_AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";
  public static final String CONFIG_FILE = "bible_20220905.json";
  public static final String EMAIL_SUBJECT = "[Android]Suggestions for Free Spanish Bible";
  public static final boolean HAS_AUDIO = true;
  public static final boolean HAS_PAID = true;
  public static final boolean HAS_TTS = true;
  public static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
  public static final boolean IS_BILINGUAL = true;
  public static final boolean IS_CATHOLIC = false;
  public static final boolean IS_PAID = false;
  public static final String LOCAL_LANGUAGE = "Spanish";
  public static final String LOCAL_LANGUAGE_ABBR = "Es";
  public static final boolean LOCAL_SEARCH_FTS = false;
  public static final String LOCAL_STORAGE_PATH = "bibleSpanish";
  public static final String NEW_TESTAMENT = "El Nuevo Testamento";
  public static final String NEW_TESTAMENT_SECOND = "New Testament";
  public static final String OLD_TESTAMENT = "El Antiguo Testamento";
  public static final String OLD_TESTAMENT_SECOND = "Old Testament";
}
