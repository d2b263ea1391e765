/*
 * Holds permission name strings: the platform internet permission and an app-scoped push-message
 * permission.
 */
package net.gardelio.yulewa;

public final class Manifest { 
  public static final class permission {
    public static final String INTERNET="android.permission.INTERNET";
    public static final String JPUSH_MESSAGE="net.gardelio.yulewa.permission.JPUSH_MESSAGE";
  }
}
