package state;

/** How many MainActivity screens are alive; OtoCallService reads it before releasing the engine. */
public final class ActivityCounter {
    public static int liveCount;
}
