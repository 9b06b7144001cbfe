package com.tornetra.aoying.storewood;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tornetra.aoying.storewood.entity.Base;
import com.tornetra.aoying.storewood.entity.Login;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.request.LoginApi;
import com.tornetra.aoying.storewood.request.RegisterApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import rx.functions.Action1;
import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test in Robolectric against the shop server from stubs/, started once on this machine
 * with a copy of stubs/server/shop-data.json that a test may edit.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    protected static ShopServer server;
    protected static Path dataFile;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            dataFile = Files.createTempFile("shop-data", ".json");
            Files.copy(Paths.get("stubs/server/shop-data.json"), dataFile, StandardCopyOption.REPLACE_EXISTING);
            server = ShopServer.start(0, dataFile);
        }
        System.setProperty("storewood.api.url", server.baseUrl());
    }

    /**
     * The app keeps its session, event bus and local broadcasts in static fields, which outlive
     * one test's app.
     */
    @After
    public void resetStatics() throws Exception {
        UserSession.logout();
        for (String name : new String[]{"user", "userLoaded", "tokenLoaded"}) {
            Field field = UserSession.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Puts a store section for the phone into the server's data file. */
    protected static void putStore(String phone, String section) throws Exception {
        Gson gson = new Gson();
        JsonObject data = gson.fromJson(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8), JsonObject.class);
        data.getAsJsonObject("store").add(phone, gson.fromJson(section, JsonObject.class));
        Files.write(dataFile, gson.toJson(data).getBytes(StandardCharsets.UTF_8));
    }

    /** Runs the main looper until the condition holds, letting requests on other threads finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a user through the app's RegisterApi and logs in through LoginApi, as the screens do. */
    protected static Login registerAndLogin(String phone, String password) {
        final AtomicReference<Object> registered = new AtomicReference<>();
        RegisterApi.register(phone, password).subscribe(new Action1<Object>() {
            @Override
            public void call(Object base) {
                registered.set(base);
            }
        });
        waitFor(() -> registered.get() != null);
        Base<Login> login = login(phone, password);
        UserSession.saveToken(login.getData().getAuthorizationId());
        UserSession.saveUser(login.getData().getUser());
        return login.getData();
    }

    protected static Base<Login> login(String phone, String password) {
        AtomicReference<Base<Login>> reply = new AtomicReference<>();
        LoginApi.login(phone, password, null).subscribe(reply::set);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    /** Types like a keyboard, one character at a time, so the screen's text watchers run. */
    protected static void type(Activity activity, int id, String text) {
        EditText edit = activity.findViewById(id);
        for (char c : text.toCharArray()) {
            edit.getText().append(c);
        }
    }

    /** The last SMS code the JSMS stand-in sent to the phone, read from the log as the user reads it. */
    protected static String smsCode(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            if (item.msg.startsWith("phone=" + phone + " code=")) {
                code = item.msg.substring(item.msg.indexOf("code=") + 5);
            }
        }
        assertNotNull("no code sent to " + phone, code);
        return code;
    }

    /** Starts the screen the intent asks for, checking it is the expected one. */
    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertNotNull("nothing started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String lastToast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
