/*
 * Abstract source of the directory where a named photo album is kept.
 */
package co.zalnonia.mensajerosapp.camera;

import java.io.File;

public abstract class AlbumStorageDirFactory {
    public abstract File getAlbumStorageDir(String albumName);
}
