/*
 * Static helpers the adapters share, built on the app's saved preferences. vodUrl builds on
 * user(): it adds the saved password and the configured base URL. play reads the player chosen
 * under a given SharedPrefOthers key and falls back to the built-in VideoViewActivity.
 * openCategory asks isLocked, which reads LPTV_PREF and the process-wide
 * Constants.unlockedCategoriesList; a correct PIN adds the id to that list, so the category stays
 * open while the list keeps it. nameFilter turns any list into an android Filter that matches on a
 * name function.
 */
package com.talvedor.player.Adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Toast;

import com.talvedor.player.Activities.SharedPrefManager;
import com.talvedor.player.Activities.SharedPrefOthers;
import com.talvedor.player.Activities.VideoViewActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.R;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Shared by the adapters: login user, VOD urls, playback with the chosen player, the adult PIN, TV focus. */
final class AdapterHelper {
    private AdapterHelper() {
    }

    /**
     * Reads "username" from the login preferences. Returns an empty string when nothing is saved.
     */
    static String user(Context c) {
        return SharedPrefManager.getLoginInstance(c).getUserData().getString("username", "");
    }

    static String vodUrl(Context c, String kind, int id, String ext) {
        String pass = SharedPrefManager.getLoginInstance(c).getUserData().getString("password", "");
        return ConfigPrefManager.Companion.getInstance(c).getBurl() + "/" + kind + "/" + user(c) + "/" + pass + "/" + id + "." + ext;
    }

    /**
     * playerKey names the SharedPrefOthers entry that holds the chosen player's app name. An empty
     * value or "Build-In Player", in any case, plays in VideoViewActivity with the url and title
     * extras.
     */
    static void play(Context c, String url, String title, String playerKey) {
        String player = SharedPrefOthers.getLoginInstance(c).getUserData().getString(playerKey, "");
        if (player.isEmpty() || player.equalsIgnoreCase("Build-In Player")) {
            c.startActivity(new Intent(c, VideoViewActivity.class).putExtra("url", url).putExtra("title", title));
            return;
        }
        for (AppInfo app : new Database(c).getAllPlayer()) {
            if (app.getAppName().equals(player)) {
                Intent in = new Intent(Intent.ACTION_VIEW).setPackage(app.getPkgName()).setDataAndType(Uri.parse(url), "video/*");
                in.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    c.startActivity(in);
                    return;
                } catch (ActivityNotFoundException e) {
                    // Stops at the first matching name even if its app cannot be started.
                    break;
                }
            }
        }
        // Reached when no saved player has that name or the matched app could not be started.
        Toast.makeText(c, R.string.live_load_failed, Toast.LENGTH_SHORT).show();
    }

    static boolean isLocked(Context c, int catId) {
        // Locked only when the id is not negative, LPTV_PREF holds true under the id's decimal
        // string, and the id is not in the session's unlocked list. An id of -1, for example, is
        // never locked.
        return catId >= 0 && c.getSharedPreferences("LPTV_PREF", Context.MODE_PRIVATE).getBoolean(String.valueOf(catId), false)
                && !Constants.unlockedCategoriesList.contains(catId);
    }

    /** Runs open at once, or after the adult PIN when the category is locked. */
    static void openCategory(final Context c, final int catId, final Runnable open) {
        if (!isLocked(c, catId)) {
            open.run();
            return;
        }
        final EditText pin = new EditText(c);
        // The number keyboard with password masking, so the typed digits are hidden.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        new AlertDialog.Builder(c).setTitle(R.string.adapter_enter_pin).setView(pin)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    String p = pin.getText().toString();
                    // An empty entry is refused before it is compared with the configured adult
                    // PIN. A wrong entry only shows a toast and never runs open.
                    if (!p.isEmpty() && p.equals(ConfigPrefManager.Companion.getInstance(c).getAdultPin())) {
                        // Once added, isLocked returns false for this id for as long as the static
                        // list keeps it, so the PIN is not asked again.
                        Constants.unlockedCategoriesList.add(catId);
                        open.run();
                    } else {
                        Toast.makeText(c, R.string.adapter_wrong_pin, Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    static View tv(View view) {
        // Only on TV: the row blocks focus to its children and takes D-pad focus as one unit. On
        // other devices the view is returned unchanged.
        if (Constants.isRunningOnTv) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            }
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
        return view;
    }

    /** The items whose name contains the typed text (all of them for no text), handed to publish on the UI thread. */
    static <T> Filter nameFilter(Supplier<List<T>> all, Function<T, String> name, Consumer<List<T>> publish) {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Trimmed and lower-cased with Locale.ROOT. A null or blank query passes through
                // the supplier's full list.
                String q = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.ROOT);
                // With no query, out is the very list the supplier returned, not a copy.
                List<T> out = q.isEmpty() ? all.get() : new ArrayList<>();
                if (!q.isEmpty()) {
                    for (T item : all.get()) {
                        // Case-insensitive substring match, so name.apply must not return null.
                        if (name.apply(item).toLowerCase(Locale.ROOT).contains(q)) out.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = out;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The cast holds because performFiltering always stores a List<T> in values.
                publish.accept((List<T>) results.values);
            }
        };
    }
}
