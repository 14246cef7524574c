// Stand-in for the ROM's per-network Wi-Fi extras (android.net.wifi.VivoWifiConfiguration), which
// only the maker's ROM carries: NetworkClass reads the recorded no-internet time from it.
package android.net.wifi;

public class VivoWifiConfiguration {
    private int vivoNoInternetAccessTime;

    public int getVivoNoInternetAccessTime() {
        return vivoNoInternetAccessTime;
    }
}
