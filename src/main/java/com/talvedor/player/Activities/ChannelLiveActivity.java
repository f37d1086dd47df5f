/*
 * Shows the live-TV screen: a category column, the channel list for the chosen category, and
 * actions on the last clicked channel (play, favourite, report a problem). Categories come from
 * Constants.AllData plus three virtual entries: id -1 (every channel not in a locked category), -2
 * (favourites) and -3 (recently watched), the last two read from the local Database per user.
 * showChannels turns a category id into a list and setChannels sorts it, hands it to the stream
 * adapter and re-applies any search text. In load-each mode, channels are fetched through
 * request() per category, or all at once after the user confirms, and merged into AllData.
 * Otherwise the screen polls until the splash's background load sets
 * Constants.isLiveStreamsLoaded. currentCatId is the shared state that decides whether a late
 * result is still shown.
 */
package com.talvedor.player.Activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.talvedor.player.Adapter.EPGCategoryAdapter;
import com.talvedor.player.Adapter.EPGStreamAdapter;
import com.talvedor.player.Adapter.FeedbackReasonsAdapter;
import com.talvedor.player.CustomPlayerUI.PlayerActivity;
import com.talvedor.player.Database.Database;
import com.talvedor.player.GetterSetter.AppInfo;
import com.talvedor.player.GetterSetter.FeedbackReason;
import com.talvedor.player.GetterSetter.LiveCategoryGetterSetter;
import com.talvedor.player.GetterSetter.LiveStreamGetterSetter;
import com.talvedor.player.R;
import com.talvedor.player.utility.BaseActivity;
import com.talvedor.player.utility.CLinearLayoutManager;
import com.talvedor.player.utility.ConfigPrefManager;
import com.talvedor.player.utility.Constants;
import com.talvedor.player.utility.FileUtils;
import com.talvedor.player.utility.KtUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Live TV: ALL / FAVOURITES / RECENTLY WATCHED and the server's categories, their channels, playback and reports. */
public class ChannelLiveActivity extends BaseActivity implements EPGCategoryAdapter.OnCategoryClick,
        EPGStreamAdapter.OnItemClickChannel, FeedbackReasonsAdapter.OnReasonClick {
    /**
     * Labels shown in the sort dialog and also the values stored under "liveSort"; sortChannels
     * compares against the literals "A-Z" and "Z-A", so renaming a label changes which stored
     * value selects which order.
     */
    private static final String[] SORTS = {"Normal", "A-Z", "Z-A"};

    RecyclerView categoryRecycler, channelRecycler;
    ProgressBar pb_loader;
    EditText searchView;
    TextView txtSelected;
    EPGStreamAdapter streamAdapter;
    Dialog feedbackDialog, reasonsDialog;
    /**
     * burl is the server base URL from the panel config; userName and password go into every API
     * and stream URL as query parameters. feedbackReason holds the value of the reason picked in
     * the reasons dialog and stays empty until one is picked.
     */
    private String burl, userName, password, feedbackReason = "";
    /**
     * True when the config says channels are fetched per category on demand instead of all during
     * the splash.
     */
    private boolean isLoadEach;
    /**
     * Category requested last; the polling runnable and loadCategory's callback read it, so only
     * the category the user is on now gets displayed.
     */
    private int currentCatId;
    /**
     * Channel clicked last; the favourite and feedback actions need it and show a "select a
     * channel" toast while it is null.
     */
    private LiveStreamGetterSetter selected;
    private Database database;
    /**
     * prefs is the "LPTV_PREF" store holding per-category lock flags and the "all loaded" flags;
     * others holds player settings such as liveSort, StreamFormat and liveValue.
     */
    private SharedPreferences prefs, others;
    /**
     * Main-looper handler created on first use by waitForChannels and cleared in onDestroy.
     */
    private Handler loadingHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_live);
        ConfigPrefManager config = ConfigPrefManager.Companion.getInstance(getApplicationContext());
        burl = config.getBurl();
        isLoadEach = config.isLoadEach();
        userName = SharedPrefManager.getLoginInstance(this).getUserData().getString("username", "");
        password = SharedPrefManager.getLoginInstance(this).getUserData().getString("password", "");
        prefs = getSharedPreferences("LPTV_PREF", MODE_PRIVATE);
        others = SharedPrefOthers.getLoginInstance(this).getUserData();
        database = new Database(this);

        // Constants.bgImage holds a file path for a custom background unless it is the literal
        // "default".
        if (!Constants.bgImage.equals("default")) {
            findViewById(R.id.main_layout).setBackground(Drawable.createFromPath(Constants.bgImage));
        }
        if (!config.getThemeBackground().isEmpty()) {
            Glide.with(this).load(config.getThemeBackground()).into((ImageView) findViewById(R.id.rootBgImage));
        }
        ImageView logo = findViewById(R.id.logo);
        if (config.getLogoUrl().isEmpty()) logo.setImageResource(R.drawable.logo);
        else Glide.with(this).load(config.getLogoUrl()).into(logo);

        pb_loader = findViewById(R.id.pb_loader);
        txtSelected = findViewById(R.id.txtSelected);
        searchView = findViewById(R.id.search_view_channels);
        categoryRecycler = findViewById(R.id.category_rcv);
        channelRecycler = findViewById(R.id.channel_rcv);
        channelRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; initCategories fills it through showChannels.
        streamAdapter = new EPGStreamAdapter(this, new ArrayList<>(), this);
        channelRecycler.setAdapter(streamAdapter);
        // Must run after searchView and streamAdapter are assigned, because the text watcher uses
        // both.
        setListeners(logo);
        initCategories();
    }

    private void setListeners(ImageView logo) {
        logo.setOnClickListener(v -> startActivity(new Intent(this, NewDashboardActivity.class)));
        findViewById(R.id.itemHome).setOnClickListener(v -> startActivity(new Intent(this, NewDashboardActivity.class)));
        findViewById(R.id.tabMovies).setOnClickListener(v -> openTab(MovieStreamActivity.class));
        findViewById(R.id.tabSeries).setOnClickListener(v -> openTab(SeriesCategoryActivity.class));
        // Restarts the splash with isFromLogin set, so it reloads from the server instead of the
        // cache; finishAffinity closes this activity and the ones beneath it in the task.
        findViewById(R.id.itemRefreshAll).setOnClickListener(v -> {
            startActivity(new Intent(this, SplashActivity.class).putExtra("isFromLogin", true));
            finishAffinity();
        });
        findViewById(R.id.itemSettings).setOnClickListener(v -> startActivity(new Intent(this, SettingActivity.class)));
        findViewById(R.id.itemLogout).setOnClickListener(v -> showLogoutDialog());
        findViewById(R.id.itemSort).setOnClickListener(v -> showSortDialog());
        findViewById(R.id.itemFavourite).setOnClickListener(v -> toggleFavourite());
        findViewById(R.id.itemFeedback).setOnClickListener(v -> {
            if (selected == null) Toast.makeText(this, R.string.live_select_channel, Toast.LENGTH_SHORT).show();
            else showFeedbackDialog();
        });
        // Toggles the search field; hiding it clears the text, and through the watcher that resets
        // the filter so the full list shows again.
        findViewById(R.id.itemSearch).setOnClickListener(v -> {
            boolean show = searchView.getVisibility() != View.VISIBLE;
            searchView.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) searchView.requestFocus();
            else searchView.setText("");
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters the adapter's current list; setChannels re-applies the filter after each
                // list swap, so a typed query survives a category change.
                streamAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void openTab(Class<?> screen) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen in the task
        // instead of stacking a new one.
        startActivity(new Intent(this, screen).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }

    private boolean isLocked(int catId) {
        // Locked means LPTV_PREF holds true under the id as a string (written by
        // SplashActivity.parseCategories) and the id is not in Constants.unlockedCategoriesList.
        // Example: id 12 with "12" = true and an empty unlocked list is locked.
        return prefs.getBoolean(String.valueOf(catId), false) && !Constants.unlockedCategoriesList.contains(catId);
    }

    /** Opens on the first server category that is not locked. */
    private void initCategories() {
        // The virtual ids -1, -2 and -3 take positions 0 to 2, so server categories start at index
        // 3.
        ArrayList<LiveCategoryGetterSetter> categories = new ArrayList<>();
        categories.add(new LiveCategoryGetterSetter(-1, getString(R.string.live_all), 0, 0, ""));
        categories.add(new LiveCategoryGetterSetter(-2, getString(R.string.live_favourites), 0, 0, ""));
        categories.add(new LiveCategoryGetterSetter(-3, getString(R.string.live_recent), 0, 0, ""));
        categories.addAll(Constants.AllData.getLiveCategoryGetterSetters(this));
        // If every server category is locked or there are none, the loop ends at size and the
        // screen falls back to index 0 (ALL). Example: 5 entries with indices 3 and 4 locked gives
        // first = 5 = size, so 0.
        int first = 3;
        while (first < categories.size() && isLocked(categories.get(first).getCategory_id())) first++;
        if (first == categories.size()) first = 0;
        categoryRecycler.setLayoutManager(new CLinearLayoutManager(this, RecyclerView.VERTICAL, false));
        categoryRecycler.setAdapter(new EPGCategoryAdapter(this, categories, this, first));
        showChannels(categories.get(first).getCategory_id());
    }

    @Override
    public void onCategoryClick(int position, int catId, String catName) {
        showChannels(catId);
    }

    private void showChannels(int catId) {
        // Set before any early return, so the polling runnable and async callbacks compare against
        // the newest request.
        currentCatId = catId;
        // All-at-once mode while the splash is still loading streams: poll instead of showing an
        // empty list.
        if (!isLoadEach && !Constants.isLiveStreamsLoaded) {
            waitForChannels();
            return;
        }
        List<LiveStreamGetterSetter> all = Constants.AllData.getLiveStreamGetterSetters();
        // In load-each mode ALL needs the full stream list, a large download, so the user is asked
        // first; isLiveAllLoaded (set by storeStreams) skips the question after one full load.
        if (isLoadEach && catId == -1 && !prefs.getBoolean("isLiveAllLoaded", false)) {
            new AlertDialog.Builder(this).setMessage(R.string.live_load_all_question)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, (d, w) -> loadAllChannels()).show();
            return;
        }
        // A category with no channels in AllData yet is fetched; if the server returns none it
        // stays empty, and the next visit requests it again.
        if (isLoadEach && catId >= 0 && KtUtil.Companion.getLiveStreams(catId, all).isEmpty()) {
            loadCategory(catId);
            return;
        }
        ArrayList<LiveStreamGetterSetter> list = new ArrayList<>();
        // Favourites and recents come from the local Database per user, not from AllData, so they
        // are shown even when no streams are loaded.
        if (catId == -2) list = database.getFavChannels(userName);
        else if (catId == -3) list = database.getRecentWatchChannels(userName);
        else {
            for (LiveStreamGetterSetter s : all) {
                // ALL hides channels whose category is locked; a specific category id shows all
                // its channels without re-checking the lock.
                if (catId == -1 ? !isLocked(s.getCategory_id()) : s.getCategory_id() == catId) list.add(s);
            }
        }
        setChannels(list);
    }

    /** "All at once" mode: the splash screen may still be loading the channels. */
    private void waitForChannels() {
        pb_loader.setVisibility(View.VISIBLE);
        if (loadingHandler == null) loadingHandler = new Handler(Looper.getMainLooper());
        // Dropping pending callbacks first keeps a single polling chain when showChannels is
        // called repeatedly before the load finishes.
        loadingHandler.removeCallbacksAndMessages(null);
        loadingHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checks every 500 ms; it re-enters showChannels with currentCatId, so the
                // category clicked last is the one shown.
                if (Constants.isLiveStreamsLoaded) showChannels(currentCatId);
                else loadingHandler.postDelayed(this, 500);
            }
        }, 500);
    }

    private void setChannels(ArrayList<LiveStreamGetterSetter> list) {
        pb_loader.setVisibility(View.GONE);
        // Recently watched keeps the order the Database returns; every other list is sorted by the
        // saved liveSort value.
        if (currentCatId != -3) sortChannels(list, others.getString("liveSort", "Normal"));
        streamAdapter.setInfoList(list);
        if (searchView.length() > 0) streamAdapter.getFilter().filter(searchView.getText());
    }

    static void sortChannels(List<LiveStreamGetterSetter> list, String sort) {
        // Sorts in place. "Normal" and any unknown value order by the server's num ascending; A-Z
        // ignores case, so "b" and "A" become "A", "b".
        if (sort.equals("A-Z")) Collections.sort(list, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        else if (sort.equals("Z-A")) Collections.sort(list, (a, b) -> b.getName().compareToIgnoreCase(a.getName()));
        else Collections.sort(list, (a, b) -> Integer.compare(a.getNum(), b.getNum()));
    }

    /**
     * GETs player_api.php with the credentials, the action and the MAC parameter; action may carry
     * extra parameters, as loadCategory appends "&category_id=". The error branch hides the
     * loader; success handlers hide it through setChannels or their own catch blocks.
     */
    private void request(String action, Response.Listener<String> listener) {
        pb_loader.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.GET, burl + "/player_api.php?username=" + userName
                + "&password=" + password + "&action=" + action + Constants.getMacAddressParam(this), listener, error -> {
            pb_loader.setVisibility(View.GONE);
            Toast.makeText(this, R.string.live_load_failed, Toast.LENGTH_SHORT).show();
        });
        // 120 s timeout, one retry, backoff multiplier 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    /** Load-each mode: one category's channels, added to AllData and merged into the liveStreams cache. */
    private void loadCategory(int catId) {
        request("get_live_streams&category_id=" + catId, response -> {
            try {
                ArrayList<LiveStreamGetterSetter> list = SplashActivity.parseLiveStreams(new JSONArray(response));
                // Builds a new list from AllData plus the new channels and sets it back, rather
                // than adding to AllData's list in place.
                List<LiveStreamGetterSetter> all = new ArrayList<>(Constants.AllData.getLiveStreamGetterSetters());
                all.addAll(list);
                Constants.AllData.setLiveStreamGetterSetters(all);
                Constants.AllDataMap.put("liveStreams",
                        FileUtils.saveSingleApiResponse(this, Constants.AllDataMap, "liveStreams", response, "stream_id"));
                // Recounts the per-category channel totals over everything loaded so far.
                KtUtil.Companion.setLiveCategoriesCount(prefs.edit(), userName,
                        Constants.AllData.getLiveCategoryGetterSetters(this), all);
                // Shows the result only if the user is still on this category.
                if (currentCatId == catId) setChannels(list);
            } catch (Exception e) {
                pb_loader.setVisibility(View.GONE);
                Toast.makeText(this, R.string.live_load_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadAllChannels() {
        request("get_live_streams", response -> {
            try {
                // storeStreams replaces AllData's live list and sets isLiveAllLoaded, so the
                // showChannels(-1) that follows passes the confirmation check.
                SplashActivity.storeStreams(this, "liveStreams", response);
                FileUtils.saveDataToFile(this, "liveStreams", response);
                showChannels(-1);
            } catch (Exception e) {
                pb_loader.setVisibility(View.GONE);
                Toast.makeText(this, R.string.live_load_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** Plays with the player chosen in Settings (liveValue): the built-in one or an external app. */
    @Override
    public void OnItemClickChannelItem(LiveStreamGetterSetter item, int position, int streamId, String streamName, boolean fromKeypad) {
        selected = item;
        txtSelected.setText(streamName);
        // The click itself is recorded as watched, before any player starts.
        database.addRecentWatchChannel(item, userName);
        String format = others.getString("StreamFormat", "native");
        // ".m3u8" or ".ts" gives /live/user/pass/id plus the extension; any other value, including
        // the default "native", gives /user/pass/id. Example: ".ts" and id 42 give burl +
        // "/live/u/p/42.ts".
        String path = format.equals(".m3u8") || format.equals(".ts")
                ? "/live/" + userName + "/" + password + "/" + streamId + format
                : "/" + userName + "/" + password + "/" + streamId;
        String url = burl + path + Constants.getMacAddressParamForPlay(this);
        String player = others.getString("liveValue", "");
        // An empty setting or "Build-In Player" uses the built-in PlayerActivity.
        if (player.isEmpty() || player.equalsIgnoreCase("Build-In Player")) {
            startActivity(new Intent(this, PlayerActivity.class).putExtra("id", streamId).putExtra("name", streamName)
                    .putExtra("position", position).putExtra("isLive", true).putExtra("LiveCheck", "Live")
                    .putExtra("type", "live").putExtra("url", url));
            return;
        }
        for (AppInfo app : database.getAllPlayer()) {
            if (app.getAppName().equals(player)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW).setPackage(app.getPkgName())
                            .setDataAndType(Uri.parse(url), "video/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                    return;
                } catch (ActivityNotFoundException e) {
                    break;
                }
            }
        }
        Toast.makeText(this, R.string.live_load_failed, Toast.LENGTH_SHORT).show();
    }

    private void toggleFavourite() {
        if (selected == null) {
            Toast.makeText(this, R.string.live_select_channel, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isFav = false;
        // Favourite status is decided by stream_id, so the same channel is recognised even as a
        // different object.
        for (LiveStreamGetterSetter s : database.getFavChannels(userName)) {
            if (s.getStream_id() == selected.getStream_id()) isFav = true;
        }
        if (isFav) database.RemoveFavChannel(selected.getStream_id(), userName);
        else database.addFavChannel(selected, userName);
        Toast.makeText(this, isFav ? R.string.live_fav_removed : R.string.live_fav_added, Toast.LENGTH_SHORT).show();
        // Reloads the list when favourites are on screen, so an add or remove shows at once.
        if (currentCatId == -2) showChannels(-2);
    }

    private void showSortDialog() {
        String sort = others.getString("liveSort", "Normal");
        // A stored value not in SORTS gives index -1, which is clamped to 0 (Normal).
        int checked = Math.max(0, Arrays.asList(SORTS).indexOf(sort));
        new AlertDialog.Builder(this).setTitle(R.string.live_sort).setSingleChoiceItems(SORTS, checked, (d, which) -> {
            SharedPrefOthers.getLoginInstance(this).setLiveSort(SORTS[which]);
            d.dismiss();
            // Re-renders the current category so the new order shows at once.
            showChannels(currentCatId);
        }).show();
    }

    private Dialog dialog(int layout) {
        // Shared dialog setup: transparent window background and 95% of the screen's width and
        // height.
        Dialog dialog = new Dialog(this, androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert);
        dialog.setContentView(layout);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout((int) (getResources().getDisplayMetrics().widthPixels * 0.95),
                (int) (getResources().getDisplayMetrics().heightPixels * 0.95));
        return dialog;
    }

    private void showLogoutDialog() {
        Dialog dialog = dialog(R.layout.custom_logout_dilogue);
        dialog.findViewById(R.id.btn_yes).setOnClickListener(v -> {
            SharedPrefManager.getLoginInstance(this).logout();
            // Logout clears the whole LPTV_PREF store, including category lock flags, counts and
            // load flags.
            prefs.edit().clear().apply();
            LoginUsernamePasswordActivity.goToLoginActivity(this);
        });
        dialog.findViewById(R.id.btn_no).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    private void showFeedbackDialog() {
        // Taken now, so clicking another channel while the dialog is open does not change which
        // stream the report is about.
        final int streamId = selected.getStream_id();
        // Reset so a reason from an earlier dialog does not carry over.
        feedbackReason = "";
        feedbackDialog = dialog(R.layout.dialog_feedback);
        feedbackDialog.findViewById(R.id.txtReason).setOnClickListener(v -> {
            reasonsDialog = dialog(R.layout.feedback_reasons);
            ((RecyclerView) reasonsDialog.findViewById(R.id.reasonsRecycler))
                    .setAdapter(new FeedbackReasonsAdapter(this, Constants.CHANNELS_REASONS_LIST, this));
            reasonsDialog.findViewById(R.id.bgView).setOnClickListener(view -> reasonsDialog.dismiss());
            reasonsDialog.show();
        });
        feedbackDialog.findViewById(R.id.btnSubmit).setOnClickListener(v -> {
            // A reason from the list is required; the free-text field is only made visible for
            // "other", but its text is sent with any reason.
            if (feedbackReason.isEmpty()) {
                Toast.makeText(this, R.string.live_select_reason, Toast.LENGTH_SHORT).show();
                return;
            }
            feedbackDialog.dismiss();
            submitFeedback(streamId, feedbackReason, ((EditText) feedbackDialog.findViewById(R.id.edtQuery)).getText().toString());
        });
        feedbackDialog.findViewById(R.id.bt_close).setOnClickListener(v -> feedbackDialog.dismiss());
        feedbackDialog.show();
    }

    @Override
    public void OnReasonClick(FeedbackReason reason) {
        feedbackReason = reason.getValue();
        ((TextView) feedbackDialog.findViewById(R.id.txtReason)).setText(reason.getTitle());
        // The query field and its label appear only when the picked reason's value is "other".
        int other = reason.getValue().equals("other") ? View.VISIBLE : View.GONE;
        feedbackDialog.findViewById(R.id.edtQuery).setVisibility(other);
        feedbackDialog.findViewById(R.id.txtQuery).setVisibility(other);
        reasonsDialog.dismiss();
    }

    private void submitFeedback(int streamId, String reason, String query) {
        // The reason value goes into the URL as is; only the free-text message is URL-encoded.
        String url = burl + "/player_api.php?username=" + userName + "&password=" + password + "&action=feedback&reason="
                + reason + "&custom_msg=" + Uri.encode(query) + "&type=live&stream_id=" + streamId
                + Constants.getMacAddressParam(this);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            String msg = "";
            try {
                JSONObject json = new JSONObject(response);
                if (json.getString("status").equals("success")) msg = json.getString("msg");
            } catch (Exception ignored) {
            }
            // No "success" status, an unparsable body, or a msg of "null" all produce the generic
            // outdated-app message.
            boolean outdated = msg.isEmpty() || msg.equals("null");
            Toast.makeText(this, outdated ? getString(R.string.live_feedback_outdated) : msg, Toast.LENGTH_LONG).show();
        }, error -> Toast.makeText(this, R.string.live_load_failed, Toast.LENGTH_SHORT).show());
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 1, 1.0f));
        SingeltonVolley.getInstance(getApplicationContext()).addToRequestQueue(request);
    }

    @Override
    protected void onDestroy() {
        // Stops the polling chain so it cannot call showChannels on a destroyed activity.
        if (loadingHandler != null) loadingHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
