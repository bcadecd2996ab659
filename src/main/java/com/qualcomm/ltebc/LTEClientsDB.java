/*
 * Per-app registry of MBMS clients, keyed by a string. Each entry holds the app's session callback
 * of type T, its subscription id, per-service callbacks of type S, a service-id to handle-and-URI
 * lookup, and the set of active service handles. Every collection is a synchronized wrapper, so
 * single calls are atomic, but iterating one still needs a lock on that wrapper.
 */
package com.qualcomm.ltebc;

import android.net.Uri;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class LTEClientsDB<T, S> {
  public final Map<String, MbmsAppInfo<T, S>> mbmsAppInfoMap;

  public LTEClientsDB() {
    mbmsAppInfoMap = Collections.synchronizedMap(new HashMap<>());
  }

  public static class MbmsAppInfo<T, S> {
    public Map<String, S> serviceIdsCbMap;
    public Map<String, ServiceData> serviceIdToServiceDataLookupMap;
    /**
     * Handles of services currently running for this app; as a set, a repeated add leaves one
     * entry.
     */
    public Set<Integer> activeServiceHandles;

    public T appSessionCb;
    public int subId;

    public MbmsAppInfo(T callback, int subId) {
      this.serviceIdsCbMap = Collections.synchronizedMap(new HashMap<>());
      this.serviceIdToServiceDataLookupMap = Collections.synchronizedMap(new HashMap<>());
      this.activeServiceHandles = Collections.synchronizedSet(new HashSet<>());
      this.appSessionCb = callback;
      this.subId = subId;
    }
  }

  public static class ServiceData {
    public int handle;
    public Uri uri;

    public ServiceData(int handle, Uri uri) {
      this.handle = handle;
      this.uri = uri;
    }
  }
}
