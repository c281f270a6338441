/*
 * Game constants: the maturity multiplier Cell applies to fast items, plus tutorial item and
 * category ids.
 */
package com.belratix.app.model;

import com.belratix.dolphin.model.AppGameConstants;

public class AppConstants extends AppGameConstants {

	protected float fastItemMultiplier;
	public int tutorialBusinessItemId, tutorialHouseItemId, tutorialFactoryItemId, tutorialBusinessCategory, tutorialResidenceCategory;

}
