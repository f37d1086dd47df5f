/*
 * Keeps one client, holding one Room database over the file vpn_database, per application context;
 * getInstance reuses the stored client while the caller's application context is the same object,
 * and builds a new one otherwise.
 */
package com.talvedor.player.vpnFiles

import android.content.Context
import androidx.room.Room

class VpnDatabaseClient private constructor(private val context: Context) {

    /**
     * Without allowMainThreadQueries, Room throws when a DAO method runs on the UI thread.
     */
    val vpnDatabase: VpnDatabase = Room.databaseBuilder(context, VpnDatabase::class.java, "vpn_database")
        .allowMainThreadQueries()
        .addMigrations(
            VpnDatabase.MIGRATION_1_2, VpnDatabase.MIGRATION_2_3, VpnDatabase.MIGRATION_1_3,
            VpnDatabase.MIGRATION_3_4, VpnDatabase.MIGRATION_2_4, VpnDatabase.MIGRATION_1_4,
            VpnDatabase.MIGRATION_5_6, VpnDatabase.MIGRATION_4_6, VpnDatabase.MIGRATION_3_6,
            VpnDatabase.MIGRATION_2_6, VpnDatabase.MIGRATION_1_6, VpnDatabase.MIGRATION_6_7
        )
        .build()

    companion object {
        @Volatile
        private var instance: VpnDatabaseClient? = null

        // one database per application object (a test runner makes a new one per test)
        fun getInstance(context: Context): VpnDatabaseClient {
            val appContext = context.applicationContext
            // The check is repeated under the lock so that two threads that both miss don't each
            // build a client.
            return instance?.takeIf { it.context === appContext } ?: synchronized(this) {
                instance?.takeIf { it.context === appContext } ?: VpnDatabaseClient(appContext).also { instance = it }
            }
        }
    }
}
