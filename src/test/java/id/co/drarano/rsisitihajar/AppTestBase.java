package id.co.drarano.rsisitihajar;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.google.gson.JsonObject;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import hospitalapi.HospitalApiServer;
import id.co.drarano.rsisitihajar.Activities.MainActivity;

/**
 * Starts the hospital API stand-in once for the run and points the app's server setting at it;
 * waits for the app's Volley answers, and logs in a seeded account for the after-login jobs.
 */
public abstract class AppTestBase {

    protected static HospitalApiServer server;

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            server = HospitalApiServer.start(0);
            String url = "http://127.0.0.1:" + server.port() + "/";
            System.setProperty("server.url", url);
            System.setProperty("hosting.url", url + "locketers/");
        }
    }

    /** The stand-in's live data, for a test that changes a row for a while. */
    public static JsonObject db() throws ReflectiveOperationException {
        Field db = HospitalApiServer.class.getDeclaredField("db");
        db.setAccessible(true);
        return (JsonObject) db.get(server);
    }

    /** Runs the main looper until the condition holds (the app's Volley answers arrive there). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }

    /** Posts JSON to the stand-in as the app does, for a test's setup. */
    public static JSONObject post(String path, String loginKey, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("app_key", HospitalApiServer.APP_KEY);
        if (loginKey != null) c.setRequestProperty("login_key", loginKey);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the account in at the stand-in and keeps the login as the app's LoginFragment does. */
    public static String login(String username, String password) throws Exception {
        JSONObject data = post("login", null, new JSONObject().put("username", username).put("password", password))
                .getJSONArray("data").getJSONObject(0);
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor editor = app.getSharedPreferences("LoginPref", 0).edit();
        editor.putString("login_key", data.getString("login_key"));
        editor.putString("kd_person", data.getString("kd_person"));
        editor.putString("username", data.getString("username"));
        editor.apply();
        return data.getString("login_key");
    }

    /** The texts of the shown TextViews (buttons too) below a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(texts(group.getChildAt(i)));
        }
        return texts;
    }

    /** The view of a list's row, laid out even when it lies below the screen. */
    public static View row(RecyclerView rv, int position) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Shows the list one row high, reloads it and scrolls it before the answer comes, as a user may. */
    public static void scrollWhile(RecyclerView rv, Runnable reload) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1);
        reload.run();
        rv.scrollBy(0, 20000);
    }

    /** The Volley network threads alive: a request queue that the app starts and never stops leaves its threads here. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    /** Opens MainActivity's Akun tab and taps the menu entry at this position. */
    public static MainActivity accountMenu(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_account);
        shadowOf(Looper.getMainLooper()).idle();
        row(main.findViewById(R.id.recycler_view), position).performClick();
        return main;
    }
}
