package com.misavik.citystory;

public final class Manifest
{
  public static final class permission
  {
    /**
     * Matches the app package, giving com.misavik.citystory.permission.C2D_MESSAGE as C2DM
     * expects.
     */
    private final static String PREFIX = "com.misavik.citystory";
    public static final String C2D_MESSAGE = PREFIX + ".permission.C2D_MESSAGE";
  }
}
