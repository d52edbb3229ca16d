package com.normerio.radio.sverige.activities;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.normerio.radio.sverige.AppController;
import com.normerio.radio.sverige.R;
import com.normerio.radio.sverige.fragment.FavoriteStationFragment;
import com.normerio.radio.sverige.fragment.GenerMusic;
import com.normerio.radio.sverige.fragment.HomeFragment;
import com.normerio.radio.sverige.fragment.ListTopHitsAndMusicalGenres;
import com.normerio.radio.sverige.fragment.SleepTimerFragment;
import com.normerio.radio.sverige.model.CategoryDetailPojo;
import com.normerio.radio.sverige.model.GetCountriesResponse;
import com.normerio.radio.sverige.model.StationResponse;
import com.normerio.radio.sverige.model.TopSongsResponse;
import com.normerio.radio.sverige.model.TrendRadiosPojo;
import com.normerio.radio.sverige.receiver.MediaPlayerService;
import com.normerio.radio.sverige.utils.AppFunction;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;
import com.singh.daman.proprogressviews.DottedArcProgress;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppFlags;
import unnamed.AppInitializer;
import unnamed.AdRequestFactory;
import unnamed.AdsManager;
import unnamed.AppLog;
import unnamed.FavoritesStore;
import unnamed.InAppConfigurator;
import unnamed.PrefsHelper;
import unnamed.PrefsKeys;
import unnamed.PushInitializer;
import unnamed.SearchRequest;
import unnamed.StationListAdapter;
import unnamed.StreamApi;
import unnamed.TaskRunner;

/**
 * Serves as its own listener for adapter station clicks, drawer selections, the volume seek bar,
 * the search view's query and close events, and the search icon click (onClick).
 */
public class MainActivity extends AppCompatActivity
        implements StationListAdapter.StationClickListener,
        NavigationView.OnNavigationItemSelectedListener,
        SeekBar.OnSeekBarChangeListener,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        View.OnClickListener {

    /**
     * Set in onCreate before FavoritesStore, bindViews and the slide-down animation are created,
     * since those and the static isEmulator read it through getAppInstance.
     */
    private static MainActivity appInstance;
    /**
     * currentSource, currentIndex, itemList and radioList are all set together by openStation;
     * currentIndex indexes whichever list matches the source when the "playRadioStream" JSON is
     * written.
     */
    private static String currentSource;
    private static int currentIndex;
    private static boolean pendingPlay = false;
    private static List<Object> itemList = new ArrayList<>();
    private static List<TrendRadiosPojo.RadioBean> radioList = new ArrayList<>();
    /**
     * Returned by getActiveInstance and assigned early in onCreate, so it refers to the most
     * recently created activity.
     */
    static MainActivity instance;

    private ProgressBar progressBar;
    private Toolbar toolbar;

    private FragmentManager fragmentManager;
    private DrawerLayout drawerLayout;
    private NavigationView drawerNavigation;
    private MenuItem prevMenuItem;
    RelativeLayout adsLayout;
    private RelativeLayout layout_player_miniature;
    private NetworkImageView iv_live_station_image;
    private TextView tv_live_station_name;
    private TextView tv_live_station_category;
    private ImageView iv_live_station_play;
    private RelativeLayout layout_player_media;
    private TextView tv_player_station_name;
    private TextView tv_player_station_category;
    private TextView tv_player_station_current_track;
    private ImageView iv_player_station_share;
    private NetworkImageView iv_player_station_image;
    private ImageView iv_hide_player;
    private DottedArcProgress progressBar_player;
    private ImageView iv_player_station_play;
    private SeekBar seekbar_player_sound;
    private ImageView iv_player_station_favorite;
    private RelativeLayout rl_connectivity_changed;
    private TextView tv_connectivity_status;
    private RelativeLayout rl_search_station;
    private ProgressBar progressBar_station;
    private RecyclerView listView_station;
    private LinearLayout ln_empty_list;

    private AudioManager audioManager;
    private Animation slideUp, slideDown;
    private StationListAdapter adapter;
    /**
     * Backs the search adapter; the first page of each query clears it, and an empty query clears
     * it too.
     */
    private final ArrayList<GetCountriesResponse.Station> stations = new ArrayList<>();
    /**
     * Last music-stream volume read by the volume-key handler, which steps it by one.
     */
    private int volume;
    /**
     * Page counter for search; the first page is the one that shows the spinner and the empty-list
     * state, and both the query change and the search close reset it to 1.
     */
    private int pageNo = 1;
    /**
     * Latest stream lookup result; handleStationResponse compares its first result's station id
     * with a new result to decide whether the station changed.
     */
    private static StationResponse stationResponse = new StationResponse();
    /**
     * categoryPojo and radioBean are the two shapes of the current station; SOURCE_KEY equal to
     * "radioList" selects categoryPojo, any other value selects radioBean.
     */
    private static CategoryDetailPojo categoryPojo = new CategoryDetailPojo();
    private static TrendRadiosPojo.RadioBean radioBean = new TrendRadiosPojo.RadioBean();
    private AdView mAdView = null;
    private ReviewManager manager;
    private FrameLayout adContainer;
    private AdView bannerAdView;
    /**
     * True while the full player panel is shown; startPlayerAnimation skips the slide-up when it
     * is already true, and the back key hides the panel first.
     */
    private Boolean isPlayerVisible = false;
    /**
     * Set and cleared only by serviceConnection; decides whether startPlayback starts and binds
     * the service or sends a broadcast.
     */
    private boolean isServiceBound = false;
    /**
     * Guards onResume so both receivers are registered once for the life of the activity.
     */
    private boolean receiversRegistered = false;
    private MediaPlayerService mPlayerService;
    private String searchQuery = "";
    private Boolean isSearching = true;
    /**
     * Shows or hides the connectivity bar on the two connectivity actions; any other action and a
     * null action are ignored.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.log("mediaPlayerServiceReceiver", "Action : " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case "CONNECTIVITY_LOST":
                    showDisconnectedStatus();
                    break;
                case "CONNECTIVITY_DISPO":
                    showConnectedStatus();
                    break;
            }
        }
    };

    /**
     * Sets the play and mini-player buttons to the start icon together, so both views stay in
     * step.
     */
    private void showStartIcons() {
        iv_player_station_play.setImageResource(R.drawable.ic_start);
        iv_live_station_play.setImageResource(R.drawable.ic_start);
    }

    private void showStopIcons() {
        iv_player_station_play.setImageResource(R.drawable.ic_stop);
        iv_live_station_play.setImageResource(R.drawable.ic_stop);
    }

    /**
     * Uses add rather than replace because the container is empty at creation; later drawer
     * choices replace whatever is shown.
     */
    private void showHomeFragment() {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.container, new HomeFragment())
                .commit();
    }

    /**
     * The toggle links the toolbar's drawer icon to the drawer, and syncState draws it to match
     * the drawer's current open state.
     */
    private void setupDrawer() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        drawerNavigation = findViewById(R.id.drawerNavigation);
        drawerNavigation.setNavigationItemSelectedListener(this);
    }

    /**
     * The status text is still updated while the bar is hidden, so it reads correctly the next
     * time the bar is shown.
     */
    private void showConnectedStatus() {
        rl_connectivity_changed.setVisibility(View.GONE);

        tv_connectivity_status.setText(getString(R.string.connectivity_on));
    }

    private void showDisconnectedStatus() {
        rl_connectivity_changed.setVisibility(View.VISIBLE);
        tv_connectivity_status.setText(getString(R.string.connectivity_off));
    }

    /**
     * With isNew true the name comes from the first result of stationResponse, so that list must
     * be non-empty; otherwise the image and name come from categoryPojo or radioBean per
     * SOURCE_KEY, and a null SOURCE_KEY leaves them unchanged. The play icon always follows
     * MediaPlayerService.isPlaying.
     */
    private void updateMiniPlayer(boolean isNew) {
        if (isNew) {
            iv_live_station_image.setDefaultImageResId(R.mipmap.ic_launcher);
            tv_live_station_name.setText(AppFunction.formatName(stationResponse.getResult().get(0).getCallsign()));
        } else {
            if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY) != null) {
                if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY).equals("radioList")) {

                    iv_live_station_image.setImageUrl(categoryPojo.getImageUrl(), AppController.getInstance().getImageLoader());

                    tv_live_station_name.setText(AppFunction.formatName(categoryPojo.getName()));
                } else {
                    iv_live_station_image.setImageUrl(radioBean.getImageUrl(), AppController.getInstance().getImageLoader());

                    tv_live_station_name.setText(AppFunction.formatName(radioBean.getName()));
                }
            }
        }

        if (MediaPlayerService.isPlaying) {
            iv_live_station_play.setImageResource(R.drawable.ic_stop);
        } else {
            iv_live_station_play.setImageResource(R.drawable.ic_start);
        }
    }

    /**
     * Fills the full player panel the same way as updateMiniPlayer, but here a false isNew expects
     * SOURCE_KEY to be set. Names are lowercased and the HTML entity for the ampersand turned back
     * into "&" before formatName, so "ROCK &amp; ROLL FM" becomes "rock & roll fm" first. When
     * categoryPojo has no image URL only the header default image is set and the name is left as
     * it was.
     */
    private void updatePlayerPanel(boolean isNew) {
        iv_player_station_image.setVisibility(View.VISIBLE);
        if (isNew) {

            iv_player_station_image.setDefaultImageResId(R.mipmap.ic_launcher);
            tv_player_station_name.setText(AppFunction.formatName(stationResponse.getResult().get(0).getCallsign().toLowerCase().replace("&amp;", "&")));
        } else {
            if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY).equals("radioList")) {

                if (categoryPojo.getImageUrl() == null) {
                    iv_player_station_image.setDefaultImageResId(R.drawable.header_image);
                } else {
                    iv_player_station_image.setImageUrl(categoryPojo.getImageUrl(), AppController.getInstance().getImageLoader());
                    tv_player_station_name.setText(AppFunction.formatName(categoryPojo.getName().toLowerCase().replace("&amp;", "&")));
                }
            } else {
                iv_player_station_image.setImageUrl(radioBean.getImageUrl(), AppController.getInstance().getImageLoader());

                tv_player_station_name.setText(AppFunction.formatName(radioBean.getName().toLowerCase().replace("&amp;", "&")));
            }
        }

        // While playing the buffering spinner is hidden; otherwise the current-track line shows
        // categoryPojo's name whatever the source.
        if (MediaPlayerService.isPlaying) {
            iv_player_station_play.setImageResource(R.drawable.ic_stop);
            progressBar_player.setVisibility(View.GONE);
        } else {
            tv_player_station_current_track.setText(categoryPojo.getName());
            iv_player_station_play.setImageResource(R.drawable.ic_start);
        }

        // Compares with the constant first, so a null SOURCE_KEY falls to the radioBean branch
        // instead of throwing.
        if ("radioList".equals(PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY))) {
            if (favoritesStore.isFavorite(categoryPojo.getId())) {
                iv_player_station_favorite.setImageResource(R.drawable.ic_like);
            } else {
                iv_player_station_favorite.setImageResource(R.drawable.ic_dislike);
            }
        } else {
            if (favoritesStore.isFavorite(radioBean.getId())) {
                iv_player_station_favorite.setImageResource(R.drawable.ic_like);
            } else {
                iv_player_station_favorite.setImageResource(R.drawable.ic_dislike);
            }
        }
    }

    /**
     * The list order is url, id, callsign, city, country, imageUrl. When unbound, startService
     * keeps the service running beyond the binding and bindService delivers the binder to
     * serviceConnection; the flag only turns true in onServiceConnected, so a second call before
     * that starts the service again. When bound, the same list goes out as a broadcast under the
     * PlayRadio action.
     */
    private void startPlayback(ArrayList<String> stationData) {
        try {
            if (!isServiceBound) {
                AppLog.log("startPlayingServiceMedia", "serviceBound not bound");
                //Service is not active
                Intent intent = new Intent(MainActivity.this, MediaPlayerService.class);
                intent.putExtra("streams", stationData);
                startService(intent);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

            } else {

                AppLog.log("startPlayingServiceMedia", "serviceBound bound & Service is active");
                //Service is active
                //Send media with BroadcastReceiver

                Intent broadcastIntent = new Intent("com.normerio.radio.sverige.audioplayer.PlayRadio");
                broadcastIntent.putExtra("streams", stationData);
                sendBroadcast(broadcastIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Both branches send the same StopRadio broadcast; the unbound branch only adds a catch around
     * it.
     */
    private void stopPlayback() {

        if (isServiceBound) {

            AppLog.log("stopPlayingServiceMedia", "serviceBound bound & Service is active");

            Intent broadcastIntent = new Intent("com.normerio.radio.sverige.audioplayer.StopRadio");
            sendBroadcast(broadcastIntent);

        } else {

            try {
                Intent broadcastIntent = new Intent("com.normerio.radio.sverige.audioplayer.StopRadio");
                sendBroadcast(broadcastIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads whatever station JSON was last saved under "playRadioStream", parses it as the type
     * that SOURCE_KEY selects, replaces the matching static field with it, and builds the same
     * six-item list as playStation for startPlayback.
     */
    private void playSavedStation() {
        ArrayList<String> stationData = new ArrayList<>();

        if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY).equals("radioList")) {
            categoryPojo = new Gson().fromJson(PrefsHelper.getJson(this, "playRadioStream"), CategoryDetailPojo.class);

            stationData.add(categoryPojo.getRadioUrl());
            stationData.add(categoryPojo.getId());  //id
            stationData.add(categoryPojo.getName());  //callsign
            stationData.add(categoryPojo.getCatId()); //city
            stationData.add(categoryPojo.getAdded()); //country
            stationData.add(categoryPojo.getImageUrl()); //imageUrl

            startPlayback(stationData);

        } else {
            radioBean = new Gson().fromJson(PrefsHelper.getJson(this, "playRadioStream"), TrendRadiosPojo.RadioBean.class);
            stationData.add(radioBean.getRadioUrl());
            stationData.add(radioBean.getId());  //id
            stationData.add(radioBean.getName()); //callsign
            stationData.add(radioBean.getCatId()); //city
            stationData.add(radioBean.getAdded()); //country
            stationData.add(radioBean.getImageUrl()); //imageUrl

            startPlayback(stationData);
        }

    }

    /**
     * Asks the stream API for the station's stream URL through Retrofit and shows the progress bar
     * until a callback arrives. A successful, non-empty body that reports success opens the player
     * through handleStationResponse and then saves the station as the current "radioList" entry; a
     * body that reports failure only hides the progress bar.
     */
    private void fetchStreamUrl(GetCountriesResponse.Station station) {

        try {
            progressBar.setVisibility(View.VISIBLE);

            final HashMap<String, String> params = new HashMap<>();
            params.put("station_id", station.getStationId());
            params.put("exact", "1");
            params.put("callback", "json");
            params.put("partner_token", AppConstants.PARTNER_TOKEN);

            StreamApi api = new ApiClient().getClient().create(StreamApi.class);

            api.getStreamUrl(params).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    t.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "Error retrieving url Try again.", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        progressBar.setVisibility(View.GONE);
                        // A missing body makes string() throw here, which the outer catch turns
                        // into the error toast.
                        String jsonData = response.body().string();
                        if (jsonData.length() > 0) {
                            StationResponse result = new Gson().fromJson(jsonData, StationResponse.class);
                            if (result.isSuccess()) {
                                try {
                                    // handleStationResponse reads the first result, so an empty
                                    // result list throws before any of the saves below run.
                                    handleStationResponse(result,
                                            station.getImageurl(),
                                            station.getCity(),
                                            station.getCountry());

                                    // The found station then becomes the saved "radioList"
                                    // station, as a top song does, so that play, share and
                                    // favorite act on it.
                                    PrefsHelper.saveString(MainActivity.this, PrefsKeys.SOURCE_KEY, "radioList");
                                    // categoryPojo is rebuilt from the clicked station plus the
                                    // looked-up URL, then written both as the last-played entry
                                    // and as "playRadioStream", the JSON that playSavedStation and
                                    // onFavoriteClick read.
                                    categoryPojo = new CategoryDetailPojo();
                                    categoryPojo.setId(station.getStationId());
                                    categoryPojo.setName(station.getCallsign());
                                    categoryPojo.setRadioUrl(result.getResult().get(0).getUrl());
                                    categoryPojo.setCatId(station.getCity());
                                    categoryPojo.setAdded(station.getCountry());
                                    categoryPojo.setImageUrl(station.getImageurl());
                                    String json = new Gson().toJson(categoryPojo);
                                    PrefsHelper.saveLastPlayed(getApplicationContext(), json);
                                    PrefsHelper.saveJson(MainActivity.this, "playRadioStream", json);
                                } catch (Exception e) {
                                    // An empty result list ends here.
                                    Toast.makeText(getApplicationContext(), "Error retrieving url Try again.", Toast.LENGTH_LONG).show();
                                    e.printStackTrace();
                                }

                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Error retrieving url Try again.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Error retrieving url Try again.", Toast.LENGTH_LONG).show();
            e.printStackTrace();
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Only sends the cancel broadcast while the service is bound; when unbound nothing happens.
     */
    private void cancelNotification() {

        if (isServiceBound) {
            AppLog.log("stopPlayingServiceMedia", "serviceBound bound & Service is active");

            Intent broadcastIntent = new Intent("com.normerio.radio.sverige.notification.cancel");
            sendBroadcast(broadcastIntent);

        }
    }

    /**
     * Heuristically detects whether the app runs on an emulator.
     */
    public static boolean isEmulator() {
        String product = Build.PRODUCT;
        String fingerprint = Build.FINGERPRINT;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        String brand = Build.BRAND;
        String device = Build.DEVICE;
        String containerInfo;
        // Logs the six build values in one entry, one per line.
        Log.i("LOB", ("Build.PRODUCT " + product) + "\n" +
                ("Build.FINGERPRINT " + fingerprint) + "\n" +
                ("Build.MANUFACTURER " + manufacturer) + "\n" +
                ("Build.MODEL " + model) + "\n" +
                ("Build.BRAND " + brand) + "\n" +
                ("Build.DEVICE " + device) + "\n");

        boolean emulator =
                "google_sdk".equals(product) ||
                        "sdk_google_phone_x86".equals(product) ||
                        "sdk".equals(product) ||
                        "sdk_x86".equals(product) ||
                        "vbox86p".equals(product) ||
                        fingerprint.contains("generic") ||
                        manufacturer.contains("Genymotion") ||
                        model.contains("Emulator") ||
                        model.contains("Android SDK built for x86");

        if (brand.contains("generic") && device.contains("generic")) {
            emulator = true;
        }

        if (model.contains("google_sdk") || model.contains("Emulator")) {
            emulator = true;
        }

        try {
            containerInfo = Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE;
            containerInfo = containerInfo.toLowerCase();
            if (containerInfo.contains("generic") || containerInfo.contains("unknown")
                    || containerInfo.contains("emulator") || containerInfo.contains("sdk")
                    || containerInfo.contains("genymotion") || containerInfo.contains("x86")
                    || containerInfo.contains("goldfish") || containerInfo.contains("test-keys")) {
                emulator = true;
            }
        } catch (Throwable t) {
            t.toString();
        }
        try {
            // A network operator name equal to "android", in any case, counts as an emulator.
            String operator = ((TelephonyManager) getAppInstance().getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName().toLowerCase();
            if (operator.equals("android")) {
                emulator = true;
            }
        } catch (Throwable t) {
            t.toString();
        }
        try {
            File file = new File("/init.goldfish.rc");
            if (file.exists()) {
                emulator = true;
            }
        } catch (Throwable t) {
            t.toString();

        }

        return emulator;
    }

    /**
     * Attached to the full player panel as its click listener; a view with a click listener is
     * clickable, so taps on the panel are consumed instead of reaching the views under it.
     */
    private static void onEmptyClick(View view) {

    }

    /**
     * Converts the container width from pixels to density-independent pixels for an anchored
     * adaptive banner. For example a 1080-pixel container at density 2.75 gives 392.7, cut to 392.
     * Before layout the container width is 0, and the full screen width is used instead.
     */
    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Synchronized static access to the activity stored in onCreate.
     */
    public static synchronized MainActivity getActiveInstance() {
        return instance;
    }

    /**
     * Created in onCreate after appInstance is set; read by updatePlayerPanel and onFavoriteClick
     * to pick the like icon.
     */
    private FavoritesStore favoritesStore;

    /**
     * Cancels any queued request tagged "search" so an older query's reply cannot overwrite a
     * newer one, then encodes the query for the URL. For example "p3 rock" becomes "p3+rock",
     * since URLEncoder encodes a space as "+".
     */
    private void searchStations(String query) {
        AppController.getInstance().cancelPendingRequests("search");

        try {
            query = URLEncoder.encode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Map<String, String> params = new HashMap<>();
        params.put("search", query);

        // Only the first page shows the spinner and hides the empty-list view; later pages load
        // without them.
        if (pageNo == 1) {
            progressBar_station.setVisibility(View.VISIBLE);
            ln_empty_list.setVisibility(View.GONE);
        }

        // The encoded query travels in the URL built from SEARCH_URL, and getParams is overridden
        // to return an empty map, so the GET request carries no other parameters.
        SearchRequest searchRequest = new SearchRequest(Request.Method.GET, AppFunction.buildUrl(AppConstants.SEARCH_URL, params),
                response -> onSearchResult(response), error -> onSearchError(error)) {
            @Override
            public Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<>();
            }
        };
        AppController.getInstance().addToRequestQueue(searchRequest, "search");
    }


    public static MainActivity getAppInstance() {
        return appInstance;
    }

    /**
     * Cancels queued requests tagged "test", shows the buffering state in both views, and sends
     * the first result to startPlayback in the same six-item order. An empty result skips
     * playback, cancels the notification and shows the offline message instead.
     */
    private void playStation(StationResponse station) {
        AppController.getInstance().cancelPendingRequests("test");
        tv_player_station_category.setText(R.string.message_buffering);
        tv_live_station_category.setText(R.string.message_buffering);
        progressBar_player.setVisibility(View.VISIBLE);

        ArrayList<String> stationData = new ArrayList<String>();

        if (station.getResult().size() > 0) {
            stationData.add(station.getResult().get(0).getUrl());   //url
            stationData.add(station.getResult().get(0).getStationId());  //id
            stationData.add(station.getResult().get(0).getCallsign());  //callsign
            stationData.add(station.getResult().get(0).getCity()); //city
            stationData.add(station.getResult().get(0).getCountry()); //country
            stationData.add(station.getResult().get(0).getImage_url()); //imageUrl

            startPlayback(stationData);
            // Re-enables both play buttons, which the buffering broadcast disables.
            iv_player_station_play.setEnabled(true);
            iv_live_station_play.setEnabled(true);

        } else {
            cancelNotification();
            tv_player_station_category.setText(R.string.message_offline_channel);
            tv_live_station_category.setText(R.string.message_offline_channel);
        }
    }

    /**
     * Looks up every view, wires the click and seek bar listeners, chooses how ads load and sets
     * up the search adapter with this activity as its click listener. Must run after
     * setContentView and after appInstance is set, because isEmulator reads the app instance.
     */
    @SuppressLint("StringFormatInvalid")
    private void bindViews() {

        layout_player_miniature = findViewById(R.id.rl_player_miniature);
        layout_player_miniature.setOnClickListener(this::onMiniPlayerClick);

        iv_live_station_image = findViewById(R.id.iv_live_station_image);
        iv_live_station_image.setDefaultImageResId(R.mipmap.ic_launcher);
        iv_live_station_image.setErrorImageResId(R.mipmap.ic_launcher);

        tv_live_station_name = findViewById(R.id.tv_live_station_name);
        tv_live_station_name.setSelected(true);

        tv_live_station_category = findViewById(R.id.tv_live_station_category);
        tv_live_station_category.setSelected(true);

        iv_live_station_play = findViewById(R.id.iv_live_station_play);
        iv_live_station_play.setOnClickListener(this::onMiniPlayClick);

        adsLayout = findViewById(R.id.layout_ads);
        adContainer = findViewById(R.id.ad_view_container);

        try {
            // In demo mode or on an emulator the layout's ad view loads; otherwise the adaptive
            // banner is posted so it runs after the container is laid out and has a width. On
            // failure each of the two loaders hands over to the other.
            if (AppController.demoEnabled || isEmulator()) {
                loadAdView();
            } else {
                // Post a Runnable that loads an adaptive anchored banner ad to the container.
                adContainer.post(this::loadBannerAd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AdsManager.setConfig(new AdsManager.AdConfig(5, 26));

        layout_player_media = findViewById(R.id.rl_player_media);
        layout_player_media.setOnClickListener(MainActivity::onEmptyClick);

        tv_player_station_name = findViewById(R.id.tv_player_station_name);
        tv_player_station_name.setSelected(true);

        tv_player_station_category = findViewById(R.id.tv_player_station_category);
        tv_player_station_category.setSelected(true);

        tv_player_station_current_track = findViewById(R.id.tv_player_station_current_track);
        tv_player_station_current_track.setSelected(true);

        iv_player_station_image = findViewById(R.id.iv_player_station_image);
        iv_player_station_image.setDefaultImageResId(R.mipmap.ic_launcher);
        iv_player_station_image.setErrorImageResId(R.mipmap.ic_launcher);

        progressBar_player = findViewById(R.id.progressBar_player);

        iv_hide_player = findViewById(R.id.iv_hide_player);
        iv_hide_player.setOnClickListener(this::onHidePlayerClick);
        iv_player_station_play = findViewById(R.id.iv_player_station_play);
        iv_player_station_play.setOnClickListener(this::onPlayerPlayClick);

        // Points the hardware volume keys at the music stream; the seek bar's range is that
        // stream's maximum and it starts at the current level.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekbar_player_sound = findViewById(R.id.seekbar_player_sound);
        seekbar_player_sound.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekbar_player_sound.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekbar_player_sound.setOnSeekBarChangeListener(MainActivity.this);

        iv_player_station_share = findViewById(R.id.iv_player_station_share);
        iv_player_station_share.setOnClickListener(this::onShareClick);

        iv_player_station_favorite = findViewById(R.id.iv_player_station_favorite);
        iv_player_station_favorite.setOnClickListener(this::onFavoriteClick);


        rl_connectivity_changed = findViewById(R.id.rl_connectivity_changed);
        tv_connectivity_status = findViewById(R.id.tv_connectivity_status);

        rl_search_station = findViewById(R.id.rl_search_station);

        progressBar_station = findViewById(R.id.progressBar_station);
        listView_station = findViewById(R.id.listView_station);
        ln_empty_list = findViewById(R.id.ln_empty_list);

        // Clicks in the result list call onStationClick, which starts the stream lookup for that
        // station.
        adapter = new StationListAdapter(MainActivity.this, stations, this);
        listView_station.setAdapter(adapter);
    }

    /**
     * Only a failed first page hides the spinner and shows the empty view when the list holds
     * nothing.
     */
    private void onSearchError(VolleyError error) {
        if (pageNo == 1) {
            progressBar_station.setVisibility(View.GONE);
            AppFunction.toggleEmptyState(stations.size(), listView_station, ln_empty_list);
        }
    }

    /**
     * The first page replaces the list contents while later pages append, then the adapter redraws
     * and, on the first page, the empty view follows the new size.
     */
    private void onSearchResult(String response) {

        if (pageNo == 1)
            stations.clear();
        stations.addAll(new Gson().fromJson(response, GetCountriesResponse.class).getStations());
        adapter.refresh();

        if (pageNo == 1) {
            progressBar_station.setVisibility(View.GONE);
            AppFunction.toggleEmptyState(stations.size(), listView_station, ln_empty_list);
        }
    }

    /**
     * Tapping the mini player opens the full panel through the ad check, with isNew false so the
     * views use the saved station.
     */
    private void onMiniPlayerClick(View view) {

        checkAdsThenPlay(false);

    }

    /**
     * The mini player's button and the full panel's button both call togglePlayback, so they act
     * the same.
     */
    private void onMiniPlayClick(View view) {

        togglePlayback();

    }

    private void onHidePlayerClick(View view) {

        animatePlayerOut();

    }

    private void onPlayerPlayClick(View view) {

        togglePlayback();

    }

    /**
     * Expects SOURCE_KEY to be set. Builds the text from the message_share resource with the
     * formatted, lowercased station name, the app name and the app's store link, then opens the
     * system share sheet as plain text.
     */
    private void onShareClick(View view) {
        String name = PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY).equals("radioList") ? categoryPojo.getName() : radioBean.getName();

        String body = "http://play.google.com/store/apps/details?id=" + getPackageName();
        final Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_share, AppFunction.formatName(name.toLowerCase()), getString(R.string.app_name), body));
        shareIntent.setType("text/plain");
        startActivity(shareIntent);
    }

    /**
     * Favorites are always stored as CategoryDetailPojo, so a bean-shaped station is copied field
     * by field into one first; this branch also replaces the static radioBean with the saved JSON.
     * The like state is then toggled by id and the "FAVORITE_STATION" broadcast goes out to any
     * receiver of that action.
     */
    private void onFavoriteClick(View view) {
        CategoryDetailPojo categoryDetail = new CategoryDetailPojo();
        if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY).equals("radioList")) {
            categoryDetail = new Gson().fromJson(PrefsHelper.getJson(this, "playRadioStream"), CategoryDetailPojo.class);
        } else {

            radioBean = new Gson().fromJson(PrefsHelper.getJson(this, "playRadioStream"), TrendRadiosPojo.RadioBean.class);
            categoryDetail.setId(radioBean.getId());
            categoryDetail.setName(radioBean.getName());
            categoryDetail.setRadioUrl(radioBean.getRadioUrl());
            categoryDetail.setAdded(radioBean.getAdded());
            categoryDetail.setCatId(radioBean.getCatId());
            categoryDetail.setImageUrl(radioBean.getImageUrl());
        }


        if (favoritesStore.isFavorite(categoryDetail.getId())) {
            favoritesStore.removeFavorite(categoryDetail);
            iv_player_station_favorite.setImageResource(R.drawable.ic_dislike);
        } else {
            favoritesStore.addFavorite(categoryDetail);
            iv_player_station_favorite.setImageResource(R.drawable.ic_like);
        }

        Intent broadcastIntent = new Intent("FAVORITE_STATION");
        sendBroadcast(broadcastIntent);
    }

    public void rateApp() {
        requestReview();
    }

    /**
     * Creates a new AdView on each call and clears the container first, so it holds a single
     * banner. The ad size is computed after the view is added, and the container only becomes
     * visible once an ad loads.
     */
    public void loadBannerAd() {
        try {
            bannerAdView = new AdView(this);
            bannerAdView.setAdUnitId(getString(R.string.banner_admob));
            adContainer.removeAllViews();
            adContainer.addView(bannerAdView);
            // Determine the screen width (less decorations) to use for the ad width.
            // If the ad hasn't been laid out, default to the full screen width.
            AdSize adSize = computeAdSize();
            bannerAdView.setAdSize(adSize);

            // Start loading the ad in the background.
            bannerAdView.loadAd(AdRequestFactory.create(this));

            bannerAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Fall back to the layout's ad view.
                    adContainer.setVisibility(View.GONE);
                    loadAdView();
                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads into the ad view already in the layout rather than creating one, and shows it only
     * once an ad loads.
     */
    public void loadAdView() {
        try {
            mAdView = findViewById(R.id.adView);

            // Start loading the ad in the background.
            mAdView.loadAd(AdRequestFactory.create(this));
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // Fall back to the adaptive banner.
                    mAdView.setVisibility(View.GONE);
                    loadBannerAd();
                }

                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the source, keeps references to the given lists and index, and then starts the player.
     * For "radioList" the item at the position is cast to CategoryDetailPojo; any other source
     * reads the bean list. A bad index, a wrong type or a null list throws, is printed, and
     * nothing plays.
     */
    public void openStation(List<Object> data, List<TrendRadiosPojo.RadioBean> bean, String source, int radioPosition) {
        try {


            PrefsHelper.saveString(this, PrefsKeys.SOURCE_KEY, source);
            currentSource = source;
            currentIndex = radioPosition;
            itemList = data;
            radioList = bean;


            Gson gson = new Gson();
            if (source.equals("radioList")) {

                categoryPojo = (CategoryDetailPojo) data.get(radioPosition);
                PrefsHelper.saveLastPlayed(getApplicationContext(), gson.toJson(categoryPojo));

                // The player is started before "playRadioStream" is written a line later; when the
                // panel is hidden, playSavedStation only runs when the slide-up animation ends.
                checkAdsThenPlay(false);

                PrefsHelper.saveJson(this, "playRadioStream", gson.toJson(itemList.get(currentIndex)));
            } else {

                radioBean = bean.get(radioPosition);
                PrefsHelper.saveLastPlayed(getApplicationContext(), gson.toJson(radioBean));

                checkAdsThenPlay(false);

                PrefsHelper.saveJson(this, "playRadioStream", gson.toJson(radioList.get(currentIndex)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unchecks the previous item and checks the new one by hand, closes the drawer, and then tests
     * each item id in turn. Returning false means NavigationView does not mark the item itself, so
     * the checked state comes only from these calls.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.

        if (prevMenuItem != null)
            prevMenuItem.setChecked(false);

        item.setChecked(true);
        prevMenuItem = item;

        drawerLayout.closeDrawers();

        if (item.getItemId() == R.id.drawer_recent) {
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new HomeFragment())
                    .commit();
        }
        if (item.getItemId() == R.id.drawer_genre) {
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new GenerMusic())
                    .commit();
        }
        // Top hits and the sleep timer are both posted through TaskRunner rather than run straight
        // away.
        if (item.getItemId() == R.id.drawer_tophits) {

            TaskRunner.getInstance().post(() -> {

                showTopHits();

            });

        }
        if (item.getItemId() == R.id.drawer_favorite) {

            // Relies on fragmentManager having been set already, which showHomeFragment does in
            // onCreate.
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new FavoriteStationFragment())
                    .commitAllowingStateLoss();
        }
        if (item.getItemId() == R.id.drawer_sleepTimer) {
            TaskRunner.getInstance().post(() -> {

                showSleepTimer();

            });

        }
        if (item.getItemId() == R.id.drawer_rate) {
            rateApp();
        }
        return false;
    }

    private void showTopHits() {
        fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .replace(R.id.container, new ListTopHitsAndMusicalGenres())
                .commit();
    }

    /**
     * Adds the sleep timer over the current fragment and records the transaction on the back
     * stack; commitAllowingStateLoss lets it commit even after state has been saved.
     */
    private void showSleepTimer() {
        fragmentManager.beginTransaction()
                .add(R.id.container, new SleepTimerFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * playAfterAdLoaded and playAfterAdFailed both just open the player with startPlayerAnimation.
     */
    private void playAfterAdLoaded(boolean isNew) {

        startPlayerAnimation(isNew);
    }

    private void playAfterAdFailed(boolean isNew) {

        startPlayerAnimation(isNew);
    }

    /**
     * A successful request launches the in-app review flow; a failed one sends the user to the
     * store page instead.
     */
    private void onReviewFlow(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();

            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
            flow.addOnCompleteListener(flowTask -> onReviewFlowCompleted(flowTask));
        } else {
            // There was some problem, log or handle the error code.

            openPlayStore();
        }
    }

    /**
     * Nothing follows the review flow once it completes.
     */
    private static void onReviewFlowCompleted(Task<Void> task) {


    }

    /**
     * Called only from handleStationResponse. The shared slideUp animation gets a new listener on
     * each call, so the latest caller's listener handles its end. Both views are refreshed when
     * the animation starts. When it ends, a different station stops the current stream and plays
     * the new one, unless its first result's id is "-1", which is shown as an offline channel. The
     * same station only plays again when the service is not running.
     */
    private void animatePlayerIn(Boolean updateMini, Boolean isSameStation, boolean isNew) {
        isPlayerVisible = true;

        layout_player_miniature.setVisibility(View.GONE);
        layout_player_media.setVisibility(View.VISIBLE);
        layout_player_media.startAnimation(slideUp);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                updatePlayerPanel(isNew);
                updateMiniPlayer(isNew);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (updateMini && !isSameStation) {

                    stopPlayback();

                    if (!stationResponse.getResult().get(0).getStationId().equals("-1")) {
                        playStation(stationResponse);
                    } else {
                        cancelNotification();

                        tv_player_station_category.setText(R.string.message_offline_channel);
                        tv_live_station_category.setText(R.string.message_offline_channel);
                    }
                } else {

                    if (!MediaPlayerService.isRunning()) {
                        playStation(stationResponse);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Both the stored and the new response must have a first result, since each is read with
     * get(0). A matching station id keeps the stored response and reopens the player without
     * restarting the stream. A different id replaces the stored response and overwrites its first
     * result's country, city and image URL with the caller's values before the player opens.
     */
    private void handleStationResponse(StationResponse station, String imageUrl, String city, String country) {

        if (stationResponse != null &&
                stationResponse.getResult() != null &&
                stationResponse.getResult().get(0).getStationId().equals(station.getResult().get(0).getStationId())) {
            animatePlayerIn(true, true, true);
        } else {
            stationResponse = station;
            stationResponse.getResult().get(0).setCountry(country);
            stationResponse.getResult().get(0).setCity(city);
            stationResponse.getResult().get(0).setImage_url(imageUrl);

            animatePlayerIn(true, false, true);
        }
    }

    /**
     * Every branch ends in startPlayerAnimation; only the first two go through TaskRunner. A
     * pending ad flag is cleared after its post. Otherwise a random whole number from 1 to 50 is
     * drawn; above adFrequency, outside demo mode and off an emulator, the posted path runs. For
     * example with adFrequency 40, draws 41 to 50 take that path, 10 chances in 50, or 20%.
     */
    private void checkAdsThenPlay(boolean isNew) {

        if (AppFlags.adPending) {

            TaskRunner.getInstance().post(() -> {

                playAfterAdLoaded(isNew);
            });
            AppFlags.adPending = false;
        } else if ((int) (Math.random() * 50 + 1) > AppFlags.adFrequency &&
                !AppController.demoEnabled &&
                !isEmulator()) {
            TaskRunner.getInstance().post(() -> {

                playAfterAdFailed(isNew);
            });


        } else {

            startPlayerAnimation(isNew);
        }
    }

    /**
     * Opens the store app's page for this package; without an app that handles the market link, it
     * opens the same page over http. The flags keep the store out of this task's history and open
     * it as its own document task.
     */
    public void openPlayStore() {
        final String appName = getPackageName();
        Uri uri = Uri.parse("market://details?id=" + appName);
        Intent goPlayStore = new Intent(Intent.ACTION_VIEW, uri);
        goPlayStore.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goPlayStore);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
        }
    }

    /**
     * The review request completes asynchronously and onReviewFlow handles its result; only
     * ActivityNotFoundException falls back to the store page.
     */
    public void requestReview() {
        try {
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> onReviewFlow(task));
        } catch (ActivityNotFoundException e) {
            openPlayStore();
        }
    }

    /**
     * Like animatePlayerIn, this replaces the listener on the shared slideDown animation. The
     * panel swaps back to the mini player and its animation is cleared once the slide ends, while
     * the mini player's contents are refreshed right away from the saved station.
     */
    public void animatePlayerOut() {
        isPlayerVisible = false;

        layout_player_media.startAnimation(slideDown);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout_player_media.setVisibility(View.GONE);
                layout_player_miniature.setVisibility(View.VISIBLE);
                layout_player_media.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        updateMiniPlayer(false);
    }

    /**
     * A station tapped in the search results goes through fetchStation to the stream URL lookup.
     */
    @Override
    public void onStationClick(GetCountriesResponse.Station station) {

        fetchStation(station);

    }

    /**
     * Order matters: instance is set early, appInstance is set before FavoritesStore and bindViews
     * because both depend on it, and the animations load only after bindViews. Notification and
     * analytics setup failures are printed and do not stop start-up. The session timeout of
     * 1000000 milliseconds is 1000 seconds, 16 minutes 40 seconds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        AdRequestFactory.init(this);

        TaskRunner.getInstance().register(this);

        manager = ReviewManagerFactory.create(this);

        instance = this;

        AppInitializer.init();

        try {
            PushInitializer.init(this);
            // Notification channels exist from API 26 on, so older systems skip creating one; the
            // channel uses low importance.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = getString(R.string.default_notification_channel_id);
                String name = getString(R.string.default_notification_channel_name);
                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW));
            }

            Bundle bundle = new Bundle();
            bundle.putString("item_id", getResources().getString(R.string.analytics_item_id_1));
            bundle.putString("item_name", getResources().getString(R.string.analytics_item_name_1));
            AppController.getAnalytics().logEvent("select_content", bundle);
            AppController.getAnalytics().setAnalyticsCollectionEnabled(true);
            AppController.getAnalytics().setSessionTimeoutDuration(1000000L);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Uses the same view id as progressBar_station in bindViews, so both fields refer to the
        // search spinner.
        progressBar = findViewById(R.id.progressBar_station);
        progressBar.setVisibility(View.GONE);

        setupDrawer();

        showHomeFragment();

        appInstance = this;

        favoritesStore = new FavoritesStore(appInstance);

        bindViews();

        slideUp = AnimationUtils.loadAnimation(MainActivity.this, R.anim.slide_up_animation);
        slideDown = AnimationUtils.loadAnimation(MainActivity.getAppInstance(), R.anim.slide_down_animation);

        // When a station was played before, the mini player shows it, filled from the last-played
        // JSON parsed as the type SOURCE_KEY selects; with no saved source the mini player keeps
        // its defaults.
        if (PrefsHelper.getLastPlayed(MainActivity.getAppInstance()) != null) {

            layout_player_miniature.setVisibility(View.VISIBLE);

            Gson gson = new Gson();
            if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY) != null) {
                if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY).equals("radioList")) {
                    categoryPojo = gson.fromJson(PrefsHelper.getLastPlayed(getApplicationContext()), CategoryDetailPojo.class);
                } else {
                    radioBean = gson.fromJson(PrefsHelper.getLastPlayed(getApplicationContext()), TrendRadiosPojo.RadioBean.class);
                }
            }
            updateMiniPlayer(false);
        } else {
            layout_player_miniature.setVisibility(View.GONE);
        }

        // The icons start from the service's static flags, so a stream still playing shows stop in
        // both views.
        if (MediaPlayerService.isActive && MediaPlayerService.isPlaying) {
            showStopIcons();
        } else {
            showStartIcons();
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playbackReceiver != null) {
            unregisterReceiver(playbackReceiver);
        }

        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }

        if (isServiceBound && serviceConnection != null) {
            unbindService(serviceConnection);
        }

        if (mAdView != null) {
            mAdView.destroy();
        }

        if (bannerAdView != null) {
            bannerAdView.destroy();
        }

        // Killing the process also ends the playback service bound above, since it runs in this
        // process, and it drops every static field, including last-station state. A configuration
        // change, such as a rotation, only recreates the activity, so the process stays.
        if (!isChangingConfigurations()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }

    }

    /**
     * Volume keys read the current music level, step it by one, apply it with the system volume UI
     * and mirror it on the seek bar; for example level 7 with volume up becomes 8. The back key
     * closes an open drawer first, then a visible player panel, and only then exits or goes to the
     * home screen, depending on exitOnBack.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_VOLUME_UP:
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volume++;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        volume,
                        AudioManager.FLAG_SHOW_UI);
                seekbar_player_sound.setProgress(volume);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                volume--;
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        volume,
                        AudioManager.FLAG_SHOW_UI);
                seekbar_player_sound.setProgress(volume);
                return true;

            case KeyEvent.KEYCODE_BACK:

                AppLog.log("KEYCODE_BACK", "Main activity " + keyCode);

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);

                    return false;
                } else if (isPlayerVisible) {
                    animatePlayerOut();
                    return false;

                } else if (AppFlags.exitOnBack) {
                    // Calls the framework's onBackPressed directly, skipping this class's
                    // override, which only moves the task to the back.
                    super.onBackPressed();
                    return false;
                } else {
                    goHome();
                }


                return false;

            default:
                break;
        }
        return false;
    }


    /**
     * Inflates the menu and wires the search view: query text goes to onQueryTextChange, closing
     * to onClose, and the search icon click to onClick, which shows the results panel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnSearchClickListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ads are paused before super.onPause, and onResume resumes them before super.onResume.
     */
    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        if (bannerAdView != null) {
            bannerAdView.pause();
        }
        super.onPause();
    }


    /**
     * Runs for user drags and for setProgress calls from the volume keys alike, setting the stream
     * volume without system UI; flag 0 keeps the key path from showing the volume UI twice.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Each change starts a new search from page 1. An empty query clears the results and hides the
     * empty view, one or two characters do nothing, and three or more search. For example typing
     * "rock" searches on "roc" and again on "rock", and the second request cancels the first.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        pageNo = 1;
        isSearching = true;
        searchQuery = newText;

        if (newText.length() < 1) {
            stations.clear();
            adapter.refresh();
            ln_empty_list.setVisibility(View.GONE);
        } else if (searchQuery.length() > 2) {
            searchStations(searchQuery);
        }
        return false;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        AppLog.log("onQueryTextSubmit", query);
        return false;
    }

    /**
     * Only the search icon uses this listener; it hides the empty view and shows the results
     * panel.
     */
    @Override
    public void onClick(View v) {
        AppLog.log("onClickSearchView", "true");
        ln_empty_list.setVisibility(View.GONE);
        rl_search_station.setVisibility(View.VISIBLE);
    }

    /**
     * Returning false lets the search view carry out its usual close after the panel is hidden.
     */
    @Override
    public boolean onClose() {
        AppLog.log("onCloseSearchView", "true");
        rl_search_station.setVisibility(View.GONE);
        pageNo = 1;
        isSearching = true;
        return false;
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        // Restore whether the playback service was bound.
        super.onRestoreInstanceState(savedInstanceState);
        // This new instance is not bound yet, and the service may have gone with the process. It
        // binds again, and onServiceConnected sets the flag, so that startPlayback uses the
        // broadcast path only once the service is there.
        if (savedInstanceState.getBoolean("ServiceState")) {
            bindService(new Intent(this, MediaPlayerService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Binding completes asynchronously, so this still logs false even when a rebind was just
        // requested.
        AppLog.log("Main Activity", "onRestoreInstanceState" + isServiceBound);

    }

    /**
     * Ads resume on every resume; the receiver registration below runs once, and failures are
     * printed.
     */
    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }

        if (bannerAdView != null) {
            bannerAdView.resume();
        }
        super.onResume();


        try {
            AppLog.log("MenuActivity", "onResume");
            // The receivers are registered on the first resume only, and stay until onDestroy.
            if (receiversRegistered) {
                return;
            }

            IntentFilter playbackFilter = new IntentFilter();
            playbackFilter.addAction("CONNECTIVITY_LOST");
            playbackFilter.addAction("CONNECTIVITY_DISPO");
            registerReceiver(connectivityReceiver, playbackFilter);

            // The same filter object gets the five playback actions on top of the two connectivity
            // ones, so playbackReceiver also hears the connectivity actions, which its switch
            // ignores.
            playbackFilter.addAction("PLAYING_RADIO");
            playbackFilter.addAction("STOPPED_RADIO");
            playbackFilter.addAction("PAUSED_RADIO");
            playbackFilter.addAction("BUFFERING_RADIO");
            playbackFilter.addAction("ERROR_RADIO");
            registerReceiver(playbackReceiver, playbackFilter);
            receiversRegistered = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag saved here is what onRestoreInstanceState reads to decide whether to bind again.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save whether the playback service is bound.
        savedInstanceState.putBoolean("ServiceState", isServiceBound);
        AppLog.log("Main Activity", "onSaveInstanceState" + isServiceBound);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Initializes ads and the in-app rating configuration on each start, with 6 launches and 12
     * days and no dialog; any failure is printed and super.onStart still runs.
     */
    @Override
    public void onStart() {
        try {
            AdsManager.initialize(this);
            AdsManager.onAppStart(this);
            InAppConfigurator.with(this)
                    .setLaunchCount(6)
                    .setDaysCount(12)
                    .setShowDialog(false)
                    .apply();
            InAppConfigurator.start(MainActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Opens the launcher in a new task, which leaves this activity and its playback running in the
     * background.
     */
    public void goHome() {
        Intent start = new Intent(Intent.ACTION_MAIN);
        start.addCategory(Intent.CATEGORY_HOME);
        start.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(start);
    }

    /**
     * Public entry to the stream URL lookup, used by onStationClick.
     */
    public void fetchStation(GetCountriesResponse.Station station) {
        fetchStreamUrl(station);
    }

    @Override
    public void onOpenStation(List<CategoryDetailPojo> genreDetail, String source, int position) {
        // The bean list is null here, so the source decides which list openStation reads.
        openStation(new ArrayList<Object>(genreDetail), null, source, position);
    }

    /**
     * Maps a top song onto a one-result StationResponse: the song title fills both the city and
     * image URL slots and the artist fills country, so handleStationResponse writes those values
     * onto the stored response. The saved CategoryDetailPojo uses the station id as both its id
     * and its category id, and categoryPojo is read back from the saved JSON so the static field
     * matches what was stored.
     */
    public void playTopSong(TopSongsResponse.ResultBean item) {

        StationResponse.ResultBean resultBean = new StationResponse.ResultBean();
        ArrayList<StationResponse.ResultBean> results = new ArrayList<>();

        resultBean.setUrl(item.getUberurl().getUrl());   //url
        resultBean.setCallsign(item.getUberurl().getCallsign());  //callsign
        resultBean.setCity(item.getSongtitle()); //city
        resultBean.setCountry(item.getSongartist()); //country
        resultBean.setStationId(item.getStationId());  //id
        resultBean.setImage_url(item.getSongtitle()); //imageUrl

        results.add(resultBean);

        StationResponse response = new StationResponse();
        response.setResult(results);

        PrefsHelper.saveString(this, PrefsKeys.SOURCE_KEY, "radioList");
        Gson gson = new Gson();
        CategoryDetailPojo categoryDetailPojo = new CategoryDetailPojo();
        categoryDetailPojo.setImageUrl("");
        categoryDetailPojo.setName(response.getResult().get(0).getCallsign());
        categoryDetailPojo.setRadioUrl(response.getResult().get(0).getUrl());
        categoryDetailPojo.setId(response.getResult().get(0).getStationId());
        categoryDetailPojo.setCatId(response.getResult().get(0).getStationId());

        PrefsHelper.saveLastPlayed(getApplicationContext(), gson.toJson(categoryDetailPojo));
        categoryPojo = gson.fromJson(PrefsHelper.getLastPlayed(getApplicationContext()), CategoryDetailPojo.class);
        PrefsHelper.saveJson(this, "playRadioStream", gson.toJson(categoryPojo));

        handleStationResponse(response,
                response.getResult().get(0).getImage_url(),
                response.getResult().get(0).getCity(),
                response.getResult().get(0).getCountry());
    }

    /**
     * When the panel is hidden it slides up, both views refresh at the start, and the saved
     * station plays at the end. The visible flag is set right away, so a second call before the
     * animation ends plays directly instead of animating again. When the panel is already visible
     * the saved station plays at once.
     */
    public void startPlayerAnimation(boolean isNew) {
        layout_player_miniature.setVisibility(View.GONE);
        layout_player_media.setVisibility(View.VISIBLE);

        if (!isPlayerVisible) {
            layout_player_media.startAnimation(slideUp);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    updateMiniPlayer(isNew);
                    updatePlayerPanel(isNew);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playSavedStation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            isPlayerVisible = true;
        } else {
            playSavedStation();
        }
    }

    /**
     * Expects SOURCE_KEY to be set. When nothing is playing, any stream is stopped first and the
     * current station plays through the ad check, unless its id is "-1", which shows the offline
     * message and cancels the notification. When playing, it only stops.
     */
    public void togglePlayback() {
        if (!MediaPlayerService.isPlaying) {
            stopPlayback();
            pendingPlay = false;
            if (PrefsHelper.getString(this, PrefsKeys.SOURCE_KEY).equals("radioList")) {
                if (!categoryPojo.getId().equals("-1")) {

                    checkAdsThenPlay(false);
                } else {
                    cancelNotification();

                    tv_player_station_category.setText(R.string.message_offline_channel);
                    tv_live_station_category.setText(R.string.message_offline_channel);
                }
            } else {
                if (!radioBean.getId().equals("-1")) {
                    checkAdsThenPlay(false);
                } else {
                    cancelNotification();

                    tv_player_station_category.setText(R.string.message_offline_channel);
                    tv_live_station_category.setText(R.string.message_offline_channel);
                }
            }
        } else {
            stopPlayback();
        }
    }


    /**
     * Service Binding
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        // Called when the connection with the service is established
        public void onServiceConnected(ComponentName className, IBinder service) {
            AppLog.log("ServiceConnection", "onServiceConnected");
            // The service runs in this process, so its IBinder can be cast to the local binder class.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mPlayerService = binder.getService();
            isServiceBound = true;

        }

        // Called when the connection with the service disconnects unexpectedly
        public void onServiceDisconnected(ComponentName className) {
            AppLog.log("ServiceConnection", "onServiceDisconnected");
            isServiceBound = false;
        }
    };

    /**
     * Mirrors the service's status broadcasts in both player views and in MediaPlayerService's
     * static flags. Buffering disables both play buttons and shows the spinner, playing re-enables
     * them and shows stop icons, stopping resets all three flags and shows the stored response's
     * genre, and an error shows the offline message with start icons.
     */
    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            AppLog.log("mediaPlayerServiceReceiver", "Action : " + action);
            if (action == null) {
                return;
            }

            switch (action) {
                case "STOPPED_RADIO": {
                    MediaPlayerService.isPlaying = false;
                    MediaPlayerService.isActive = false;
                    MediaPlayerService.isPaused = false;

                    tv_player_station_category.setText(stationResponse.getGenre());
                    tv_live_station_category.setText(stationResponse.getGenre());
                    progressBar_player.setVisibility(View.GONE);

                    showStartIcons();
                    break;
                }
                case "PAUSED_RADIO": {
                    MediaPlayerService.isPlaying = false;
                    MediaPlayerService.isPaused = true;
                    tv_player_station_category.setText(R.string.message_paused);
                    tv_live_station_category.setText(R.string.message_paused);
                    break;
                }

                case "BUFFERING_RADIO": {
                    tv_player_station_category.setText(R.string.message_buffering);
                    tv_live_station_category.setText(R.string.message_buffering);
                    progressBar_player.setVisibility(View.VISIBLE);
                    iv_player_station_play.setEnabled(false);
                    iv_live_station_play.setEnabled(false);
                    break;
                }
                case "PLAYING_RADIO": {
                    MediaPlayerService.isActive = true;
                    MediaPlayerService.isPlaying = true;
                    MediaPlayerService.isPaused = false;

                    tv_player_station_category.setText(R.string.message_playing);
                    tv_live_station_category.setText(R.string.message_playing);
                    progressBar_player.setVisibility(View.GONE);
                    iv_player_station_play.setEnabled(true);
                    iv_live_station_play.setEnabled(true);

                    showStopIcons();
                    break;
                }
                case "ERROR_RADIO": {
                    tv_player_station_category.setText(R.string.message_offline_channel);
                    tv_live_station_category.setText(R.string.message_offline_channel);
                    progressBar_player.setVisibility(View.GONE);

                    showStartIcons();
                    break;
                }
            }

        }
    };

    /**
     * Moves the whole task to the back instead of finishing the activity, so the activity and its
     * playback keep running.
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

}
