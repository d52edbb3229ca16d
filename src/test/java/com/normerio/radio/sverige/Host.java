/*
 * Does for the Robolectric tests what a device would do. It starts the directory server once per
 * JVM and gives every media source a fixed duration and preparation delay. It also creates the
 * playback service and registers its binder for bindService before building MainActivity through
 * an ActivityController. The latest service and controller are kept in statics so tests can
 * recreate, restart or destroy them. Robolectric only records startService calls, so deliverStart
 * passes each intent to the service by hand. waitFor pumps the main looper while the server
 * answers on its own threads.
 */
package com.normerio.radio.sverige;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.ListFragment;

import com.google.android.material.navigation.NavigationView;
import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.receiver.MediaPlayerService;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import directory.DirectoryServer;

/**
 * What a device does for the app under Robolectric: the directory server (stubs/) on loopback,
 * media for every stream URL, and the playback service that startService and bindService name.
 */
public final class Host {

    /**
     * This is the service built by the latest launch; deliverStart sends it the start intents, and
     * tests destroy it to act out a process death.
     */
    public static MediaPlayerService service;

    /** Starts the server once a JVM and points the "radio.server" setting at it. */
    public static void startServer() throws Exception {
        // The system property doubles as a flag that the server is already up. Port 0 makes the
        // server pick a free port, and the URL it stores ends with a slash.
        if (System.getProperty("radio.server") == null) {
            HttpServer server = DirectoryServer.start(0);
            System.setProperty("radio.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
    }

    /**
     * This is the controller of the latest launch, which tests use to recreate, pause, save or
     * stop the activity.
     */
    public static ActivityController<MainActivity> controller;

    public static MainActivity launch() throws Exception {
        return launch(null);
    }

    /** Starts the app; saved, when given, is the state that the system hands a recreated activity. */
    public static MainActivity launch(Bundle saved) throws Exception {
        startServer();
        // Every data source plays for 86,400,000 ms, which is 24 h, so no stream ends during a
        // test; each one becomes prepared 200 ms after prepareAsync.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(86_400_000, 200));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MediaPlayerService.class).create().get();
        // The service must exist before the activity is built, so that when the activity binds,
        // Robolectric hands its connection this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), service.onBind(null));
        // These static flags may still be set by a service from an earlier test, so they are
        // cleared before the activity reads them.
        MediaPlayerService.isPlaying = false;
        MediaPlayerService.isActive = false;
        controller = Robolectric.buildActivity(MainActivity.class);
        // setup runs create, start, postCreate, resume and visible; with a bundle, it also hands
        // that state to onCreate and onRestoreInstanceState.
        return (saved == null ? controller.setup() : controller.setup(saved)).get();
    }

    /** Hands the app's last startService intent to the service, as the system does, and returns it. */
    public static Intent deliverStart() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Clearing the other recorded starts means the next peekNextStartedService wait is met
        // only by a new startService.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Flags 0 and start id 1 are what a first delivery would carry.
        service.onStartCommand(intent, 0, 1);
        return intent;
    }

    public static void openDrawerItem(MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.drawerNavigation)).getMenu().performIdentifierAction(id, 0);
        // Runs the main-looper work that the menu action queued, so the chosen screen is in place
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row position of the list screen in the container once it has loaded; returns the intent that starts the service. */
    public static Intent tapRow(MainActivity activity, int position) throws InterruptedException {
        ListFragment screen = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The adapter must hold more than position rows before the row can be tapped.
        waitFor(() -> screen.getListAdapter() != null && screen.getListAdapter().getCount() > position);
        // ListView positions count header views, so the header count is added; for example, row 0
        // under one header is clicked as position 1.
        screen.getListView().performItemClick(null, position + screen.getListView().getHeaderViewsCount(), 0);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        return deliverStart();
    }

    /** The last PlayRadio broadcast, the way the app hands a station to the bound service. */
    public static Intent lastPlayBroadcast() {
        // An empty Intent is returned when no PlayRadio broadcast was sent, so callers can call
        // hasExtra without a null check.
        Intent last = new Intent();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Broadcasts are walked in the order they were sent, so the last match wins.
            last = "com.normerio.radio.sverige.audioplayer.PlayRadio".equals(sent.getAction()) ? sent : last;
        }
        return last;
    }

    /** Runs the main looper, frames included, until check holds or 10 s pass: the server answers on other threads. */
    public static void waitFor(BooleanSupplier check) throws InterruptedException {
        // On timeout this returns quietly, which is why callers assert the condition again
        // afterward.
        long end = System.currentTimeMillis() + 10_000;
        do {
            // The real sleep gives the server threads time to answer, while idleFor moves the main
            // looper's clock 20 ms and runs what falls due, frames included. As a do-while, it
            // always takes at least one step, even when check already holds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        } while (!check.getAsBoolean() && System.currentTimeMillis() < end);
    }
}
