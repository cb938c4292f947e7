/*
 * Registers a FileProvider subclass that adds no behaviour of its own.
 */
package com.pelvelio.tuserenataco;

import android.support.v4.content.FileProvider;

public class FilesProvider extends FileProvider {
    //empty Provider override
}
