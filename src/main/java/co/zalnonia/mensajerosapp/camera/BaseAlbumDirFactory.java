package co.zalnonia.mensajerosapp.camera;

import android.os.Environment;

import java.io.File;

/**
 * Clase para la creación de la carpeta inicial de la camara del teléfono
 */
public final class BaseAlbumDirFactory extends AlbumStorageDirFactory {

    // Standard storage location for digital camera files
    private static final String CAMERA_DIR = "/dcim/";

    /**
     * Joins strings into "<external storage>/dcim/<albumName>". The directory is not created here.
     */
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStorageDirectory()
                + CAMERA_DIR + albumName);
    }

}
