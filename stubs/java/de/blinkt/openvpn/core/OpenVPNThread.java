// Stands in for ics-openvpn's de.blinkt.openvpn.core.OpenVPNThread: stop() ends the connection.
package de.blinkt.openvpn.core;

public class OpenVPNThread {
    public static boolean stop() {
        OpenVPNService.stopped();
        return true;
    }
}
