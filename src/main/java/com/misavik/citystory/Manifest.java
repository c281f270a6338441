package com.misavik.citystory;

public final class Manifest
{
  public static final class permission
  {
    /**
     * Starts with the app package, as C2DM expects.
     */
    public static final String C2D_MESSAGE = "com.misavik.citystory.permission.C2D_MESSAGE";
  }
}
