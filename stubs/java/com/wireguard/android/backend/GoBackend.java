// Stands in for the WireGuard tunnel library's com.wireguard.android.backend.GoBackend, whose native wg-go library
// cannot load here: it keeps the state of the one tunnel the app brings up or down, without a VPN interface.
// Compiled over the AAR's GoBackend.class in target/classes.
package com.wireguard.android.backend;

import android.content.Context;

import androidx.annotation.Nullable;

import com.wireguard.config.Config;

public final class GoBackend {
    private Tunnel currentTunnel;

    public GoBackend(Context context) {
    }

    public Tunnel.State setState(Tunnel tunnel, Tunnel.State state, @Nullable Config config) throws Exception {
        if (state == Tunnel.State.UP) {
            if (config == null) throw new NullPointerException("Trying to bring up a tunnel with no config");
            if (currentTunnel != null && currentTunnel != tunnel) currentTunnel.onStateChange(Tunnel.State.DOWN);
            currentTunnel = tunnel;
        } else if (tunnel == currentTunnel) {
            currentTunnel = null;
        }
        Tunnel.State now = tunnel == currentTunnel ? Tunnel.State.UP : Tunnel.State.DOWN;
        tunnel.onStateChange(now);
        return now;
    }
}
