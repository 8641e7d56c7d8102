/*
 * Plain stand-in for the device's location service (a device, not rebuilt): the located city is
 * the system property "galbebex.city" (e.g. 北京市); unset, nothing is located.
 */
package device.location;

public class DeviceLocation {
    private final String city = System.getProperty("galbebex.city");

    public String getCity() {
        return city;
    }
}
