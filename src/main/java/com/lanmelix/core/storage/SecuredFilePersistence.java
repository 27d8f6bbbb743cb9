package com.lanmelix.core.storage;

import com.lanmelix.core.io.SecuredFile;
import com.lanmelix.core.util.SerializeUtility;

/**
 * {@link FilePersistence} of a serialized object in an encrypted {@link SecuredFile}.
 *
 * @param <T> the type of object to persist
 */
public class SecuredFilePersistence<T> extends FilePersistence<T> {

    public SecuredFilePersistence(String filePath, String key) {
        super(new SecuredFile(filePath, key), new SerializeUtility<T>());
    }
}
