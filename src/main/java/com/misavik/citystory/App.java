/*
 * Customizes the shared AppBase application for this game through two overridden hooks. Each
 * override calls the superclass version first and then adds its own entries. loadSound adds the
 * game's sound names, and registerActivities hands screen classes to CallCenter. Names and classes
 * are only passed along here, and how they are stored or used is left to AppBase and CallCenter.
 */
package com.misavik.citystory;

import com.belratix.app.activity.GameActivity;
import com.belratix.app.activity.GiftActivity;
import com.belratix.app.activity.MarketActivity;
import com.belratix.app.activity.ProductionActivity;
import com.belratix.app.activity.StorageActivity;
import com.belratix.base.activity.CallCenter;
import com.belratix.dolphin.AppBase;
import com.belratix.dolphin.activity.CategoryActivity;
import com.belratix.dolphin.activity.ConstructableActivity;
import com.belratix.dolphin.activity.GiftRecipientActivity;
import com.belratix.dolphin.activity.HelpActivity;
import com.belratix.dolphin.activity.InviteActivity;
import com.belratix.dolphin.activity.MainMenuActivity;
import com.belratix.dolphin.activity.MessageCenterActivity;
import com.belratix.dolphin.activity.PartRequestActivity;
import com.belratix.dolphin.activity.ProfileActivity;
import com.belratix.dolphin.activity.ScreenShotActivity;
import com.belratix.dolphin.activity.SettingsActivity;
import com.belratix.dolphin.activity.SocialActivity;
import com.belratix.dolphin.activity.VisitingActivity;

public class App extends AppBase
{
  /**
   * Only delegates to AppBase and adds no startup steps of its own.
   */
  @Override
  public void onCreate()
  {
    super.onCreate();
  }
  
  @Override
  protected void loadSound()
  {
    // The base sounds are loaded first. Each later call adds one game sound by its name string, so
    // a new sound needs one more loadSound line below.
    super.loadSound();
    
    // add your game sound here
    loadSound("camera_snap"); 
    loadSound("cash");
    loadSound("construction");
    loadSound("delete_item");
    loadSound("fertilize_all");
    loadSound("found_cash");
    loadSound("level_up");
    loadSound("market_category_change");
    loadSound("plant_decoration");
    loadSound("plow_land");
    loadSound("sign_contract");
    loadSound("water_crop");
  }
  
  @Override
  protected void registerActivities() 
  {
    super.registerActivities();
    
    // Screens come from two packages: the game's own under app.activity (Gift, Market, Game,
    // Production, Storage) and the shared dolphin ones. All of them are registered after the base
    // set from super.registerActivities.
    CallCenter.registerActivityClass(CategoryActivity.class);
    CallCenter.registerActivityClass(GiftActivity.class);
    CallCenter.registerActivityClass(GiftRecipientActivity.class);
    CallCenter.registerActivityClass(HelpActivity.class);
    CallCenter.registerActivityClass(MainMenuActivity.class);
    CallCenter.registerActivityClass(MarketActivity.class);
    CallCenter.registerActivityClass(GameActivity.class);
    CallCenter.registerActivityClass(ProductionActivity.class);
    CallCenter.registerActivityClass(ProfileActivity.class);
    CallCenter.registerActivityClass(SettingsActivity.class);
    CallCenter.registerActivityClass(SocialActivity.class);
    CallCenter.registerActivityClass(StorageActivity.class);
    CallCenter.registerActivityClass(VisitingActivity.class);
    CallCenter.registerActivityClass(ScreenShotActivity.class);
    CallCenter.registerActivityClass(MessageCenterActivity.class);
    CallCenter.registerActivityClass(ConstructableActivity.class);
    CallCenter.registerActivityClass(PartRequestActivity.class);
    // Each new screen class needs its own registerActivityClass line in this method.
    CallCenter.registerActivityClass(InviteActivity.class);
  }
}
