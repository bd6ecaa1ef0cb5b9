package de.calbezo.core.api.types;

import de.calbezo.core.api.model.MyBonusDeal;

import java.util.ArrayList;

/**
 * The deals of the bonus-deal service; the JSON is a bare array of bonus deals.
 */
public class BonusDealList extends ArrayList<MyBonusDeal> {
    private static final long serialVersionUID = 1L;
}
