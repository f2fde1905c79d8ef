/*
 * Holds one permission name as a constant that code can reference.
 */
package com.norronix.analiestarapp;

public final class Manifest {

  public static final class permission {

    public static final String DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION =
        "com.norronix.analiestarapp.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
  }
}
