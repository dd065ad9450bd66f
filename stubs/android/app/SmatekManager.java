package android.app;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's vendor system service "smatek", which the device hands to the app
 * through getSystemService("smatek"). It does not reboot or power anything; it records each call
 * so a run can read what it was asked.
 */
public class SmatekManager {
    public final List<String> calls = new ArrayList<>();

    public void reboot() {
        calls.add("reboot");
    }

    public void shutdown() {
        calls.add("shutdown");
    }

    public void regularBoot(int year, int month, int day, int hour, int minute) {
        calls.add("regularBoot " + year + " " + month + " " + day + " " + hour + " " + minute);
    }
}
