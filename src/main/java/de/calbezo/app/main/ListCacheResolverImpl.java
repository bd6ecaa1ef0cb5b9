/*
 * Returns how long a list's cache lasts: the per-list-key duration from the loaded meta data, or
 * MetaData.DEFAULT_DURATION while no meta data is loaded.
 */
package de.calbezo.app.main;

import de.calbezo.core.api.Meta;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.ui.base.Config;

class ListCacheResolverImpl implements Config.ListCacheResolver {

    @Override
    public long getCacheDuration(String listKey) {
        MetaData metaData = Meta.getMetaData();
        return metaData != null ? metaData.getDuration(listKey) : MetaData.DEFAULT_DURATION;
    }
}
