package com.misavik.citystory;

import com.google.android.c2dm.C2DMBaseReceiver;

/**
 * C2DM broadcast receiver; all behaviour comes from C2DMBaseReceiver.
 */
public class C2DMReceiver extends C2DMBaseReceiver
{

}
