package sg.qi.slick;

/**
 * What the Android build would generate for this app; only the fields the code reads.
 */
public final class BuildConfig {
  public static final String FLAVOR = "prod";
}
