package com.belratix.app.activity;

import android.app.Activity;

import com.belratix.app.model.Item;

public class MarketActivity extends Activity {
    /**
     * The market shows residential, commercial, factory and decoration items.
     */
    public static boolean staticIsItemVisible(Item item) {
        return item.category >= Item.ITEM_CATEGORY_RESIDENTIAL && item.category <= Item.ITEM_CATEGORY_DECORATION;
    }
}
