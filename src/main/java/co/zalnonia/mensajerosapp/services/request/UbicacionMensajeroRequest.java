/*
 * Location report body carrying latitude, longitude, the fix's accuracy and a device token; the
 * token goes out under the JSON key device_token through its Gson annotation.
 */
package co.zalnonia.mensajerosapp.services.request;

import com.google.gson.annotations.SerializedName;

public class UbicacionMensajeroRequest {
    private double latitude;
    private double longitude;
    @SerializedName("device_token")
    private String deviceToken;
    private float accuracy;

    public UbicacionMensajeroRequest(double latitude, double longitude, String deviceToken, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.deviceToken = deviceToken;
        this.accuracy = accuracy;
    }
}
