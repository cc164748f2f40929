/*
 * Keeps named flags in a static map, each with the time it was set and two opaque numbers, and
 * reports whether a flag was set within the last 1.5 seconds. setFlag writes or removes the four
 * entries together under suffixed keys. getState reads them back into a FlagState snapshot, and
 * FlagState.clear removes them again.
 */
package com.melviria.launcherstyleoppof5theme.common.util;

import java.util.HashMap;

public class TimedFlags {
  private static HashMap<String, Object> store = new HashMap<String, Object>();

  /**
   * Companion entries share the flag's key plus a suffix, so flag keys must not themselves end in
   * "_timestamp", "_arg1" or "_arg2", or they would share entries with another flag.
   */
  private static final String timestampKey(String key) {
    return (key + "_timestamp");
  }

  private static final String arg1Key(String key) {
    return (key + "_arg1");
  }

  private static final String arg2Key(String key) {
    return (key + "_arg2");
  }

  public TimedFlags() {
  }

  static public void setFlag(String key, boolean val, long arg1, int arg2) {
    if (val) {
      // Values are autoboxed as Boolean, Long and Integer, the exact types the read helpers cast
      // back to.
      store.put(key, val);
      store.put(timestampKey(key), System.currentTimeMillis());
      store.put(arg1Key(key), arg1);
      store.put(arg2Key(key), arg2);
    } else {
      // Clearing removes all four entries, so getState then reports the flag unset, with -1 for
      // the timestamp and both arguments.
      store.remove(key);
      store.remove(timestampKey(key));
      store.remove(arg1Key(key));
      store.remove(arg2Key(key));
    }
  }

  /**
   * Returns a snapshot: later setFlag calls do not change a FlagState already returned.
   */
  static public FlagState getState(String key) {
    boolean isSet =         readBoolean(key, false);
    long timestamp =        readLong(timestampKey(key), -1);
    long arg1 =             readLong(arg1Key(key), -1);
    int arg2 =              readInt(arg2Key(key), -1);
    return new FlagState(key, isSet, timestamp, arg1, arg2);
  } // FlagState getState(String)

  static public final class FlagState {
    private String key;
    private boolean set;      // flag is set if true
    private long timestamp;   // timestamp at which flag is set
    private long arg1;        // opaque data argument storage
    private int arg2;         // opaque data argument storage

    public FlagState(String argKey, boolean argSet, long argTimestamp, long argArg1, int argArg2) {
      key = argKey;
      set = argSet;
      timestamp = argTimestamp;
      arg1 = argArg1;
      arg2 = argArg2;
    }

    public boolean isEnabled() {
      return set;
    }

    /**
     * An unset flag counts as expired. A set flag expires 1500 ms after setFlag, or at once if the
     * clock moved back: set at 10000 and read at 11200 gives a difference of 1200, not expired,
     * while a read at 11600 gives 1600, expired.
     */
    public boolean isExpired() {
      boolean expired = true;
      if (set) {
        final long diff = System.currentTimeMillis() - timestamp;
        if ((diff < 0) || (diff > 1500)) {
          expired = true;
        }
        else {
          expired = false;
        }
      }
      return expired;
    }

    public long getArg1() {
      return arg1;
    }

    public long getArg2() {
      return arg2;
    }

    public void clear() {
      // Removes the stored entries for this key only; this snapshot keeps its old values.
      TimedFlags.setFlag(this.key, false, 0, 0);
    }
  }

  private static final boolean readBoolean(String key, boolean defaultVal) {
    final Object valObj = store.get(key);
    boolean result = ((valObj != null) ? ((Boolean) valObj).booleanValue() : defaultVal);
    return result;
  }

  private static final long readLong(String key, long defaultVal) {
    final Object valObj = store.get(key);
    long result = ((valObj != null) ? ((Long) valObj).longValue() : defaultVal);
    return result;
  }

  private static final int readInt(String key, int defaultVal) {
    final Object valObj = store.get(key);
    int result = ((valObj != null) ? ((Integer) valObj).intValue() : defaultVal);
    return result;
  }
}
