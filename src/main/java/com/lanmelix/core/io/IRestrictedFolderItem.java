package com.lanmelix.core.io;

import java.io.Serializable;

/**
 * An item kept in an {@link IRestrictedFolder}, named after its timestamp.
 */
public interface IRestrictedFolderItem extends Serializable {

    long getItemTimestamp();

    boolean isValid();
}
