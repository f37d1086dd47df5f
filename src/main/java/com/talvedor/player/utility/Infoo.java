package com.talvedor.player.utility;

import android.content.Context;

import com.talvedor.player.Provider.ProviderChecker;

public class Infoo {

    // Marks the provider invalid when neither the package nor the app label matches (ProviderChecker's rule).
    public void ldiufsdhfidfjosdfudsfdsfdofidinsudd(Context context, String pkg) {
        new ProviderChecker().cPjdskfnsdfbudfipafbbsd(context, pkg);
    }
}
