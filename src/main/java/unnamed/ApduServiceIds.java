package unnamed;

/**
 * This is a compile-time constant that callers inline, so changing it requires recompiling them.
 */
public final class ApduServiceIds {
    public static final  int apdu_service = 2132017152;
}
