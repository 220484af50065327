package co.zalnonia.mensajerosapp.camera;

import android.os.Environment;

import java.io.File;

/**
 * Clase para obtener un directorio de imágenes dentro de la carpeta pública de imágenes
 */
public final class FroyoAlbumDirFactory extends AlbumStorageDirFactory {

    /**
     * Places the album under the public Pictures directory. The directory is not created here.
     */
    @Override
    public File getAlbumStorageDir(String albumName) {
        return new File(
            Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES
            ),
            albumName
        );
  }

}
