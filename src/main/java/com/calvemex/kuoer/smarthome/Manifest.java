/*
 * Holds permission name strings as constants, nested in a permission class so code can refer to
 * them by field name.
 */
package com.calvemex.kuoer.smarthome;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="org.linphone.permission.C2D_MESSAGE";
    public static final String smarthome="getui.permission.GetuiService.com.calvemex.kuoer.smarthome";
  }
}
