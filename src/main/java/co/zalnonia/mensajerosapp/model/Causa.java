package co.zalnonia.mensajerosapp.model;

import com.google.gson.annotations.SerializedName;

/**
 * A return cause. Subcauses carry the id of their cause in idCausa; top-level causes leave it null.
 */
public class Causa {
    private int id;
    private String nombre;

    @SerializedName("id_causa")
    private String idCausa;

    public Causa() {
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public String getIdCausa() {
        return idCausa;
    }
}
