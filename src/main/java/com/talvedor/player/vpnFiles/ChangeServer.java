package com.talvedor.player.vpnFiles;

/**
 * Has one abstract method, so a lambda or method reference can implement it.
 */
public interface ChangeServer {

    void newServer(ServerFile newServer);

}
