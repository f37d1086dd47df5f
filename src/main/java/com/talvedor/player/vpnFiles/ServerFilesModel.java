package com.talvedor.player.vpnFiles;

// Named in VpnDatabase's @Database(entities); the table it stands for is ServerFile (see ServerFile, VpnDatabase_Impl).
public class ServerFilesModel {
}
