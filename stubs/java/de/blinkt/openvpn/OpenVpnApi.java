// Stands in for the OpenVPN module's de.blinkt.openvpn.OpenVpnApi: checks the inline .ovpn config and marks it connected.
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {
    public static void startVpn(Context context, String inlineConfig, String sCountry, String userName, String pw)
            throws RemoteException {
        if (inlineConfig == null || !inlineConfig.contains("remote ")) throw new RemoteException("Error parsing config");
        OpenVPNService.setStatus(context, "CONNECTED");
    }
}
