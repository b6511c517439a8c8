/*
 * Named cache lifetimes, each stored as a duration in milliseconds.
 */
package cache;

public class CacheOptions {
  public enum Expiry {
    /**
     * 30L keeps the product long, since 2,592,000,000 ms is past int range.
     */
    ONE_MONTH(30L * 24 * 60 * 60 * 1000);

    private final long duration;

    Expiry(long duration) {
      this.duration = duration;
    }

    /** In milliseconds. */
    public long getDuration() {
      return duration;
    }
  }
}
