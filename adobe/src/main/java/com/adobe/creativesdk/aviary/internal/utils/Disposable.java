package com.adobe.creativesdk.aviary.internal.utils;

/**
 * Generic interface for disposable objects.
 * Users of a {@link Disposable} should call {@link #dispose()} once done with it, to release any resources held by it.
 */
public interface Disposable {
  /**
   * Callers invoke this once, when finished with the object.
   */
  void dispose();
}
