package altedor.in.mhomework;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import com.karumi.dexter.DexterActivity;

import altedor.in.mhomework.activities.Home;
import altedor.in.mhomework.activities.NewLoginActivity;
import altedor.in.mhomework.activities.Splash;
import altedor.in.mhomework.activities.ViewAssignmentForDay;
import altedor.in.mhomework.activities.school.SchoolHome;
import altedor.in.mhomework.utils.AppController;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProgressDialog;

import schoolserver.SchoolServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/** What the app's tests share: a user's permissions, and following the screens the app opens. */
public abstract class AppTest {

    protected static final String PARENT_MOBILE = "9876543210", PARENT_PASSWORD = "parent123";
    protected static final String SCHOOL_USER = "5", SCHOOL_PASSWORD = "school123";

    /** The school's server stand-in, fresh for each test; the app reaches it through its setting. */
    protected SchoolServer server;

    @Before
    public void startServer() {
        server = SchoolServer.start(0);
        System.setProperty("mhomework.server", "http://127.0.0.1:" + server.port());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("mhomework.server");
    }

    private static AtomicInteger requests;

    /**
     * Counts the requests still open, so a step can wait for every reply, as a user waits for the screen.
     * Each test has its own count: a reply to an earlier test's queue that lands late leaves it alone.
     */
    @Before
    public void countRequests() {
        AtomicInteger open = new AtomicInteger();
        requests = open;
        AppController.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) open.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) open.decrementAndGet();
        });
    }

    protected static void settle() {
        waitUntil(() -> requests.get() == 0);
    }

    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    /** A phone online: WorkManager runs a download that needs a network only once the network is validated. */
    @Before
    public void validatedNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
    }

    /** The phone's camera app, which answers the app's photo requests (see takePhoto). */
    @Before
    public void installCamera() {
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** The camera app, as the phone would run it: it writes a photo where the app asks, then answers OK. */
    protected static void takePhoto(Activity screen) throws Exception {
        Intent shot = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri out = shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file;
        try (Cursor c = screen.getContentResolver().query(out, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        file.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        try (FileOutputStream f = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, f);
        }
        shadowOf(screen).receiveResult(shot, Activity.RESULT_OK, null);
        idle();
    }

    /** From the launcher to the parent login form, through the permission request. */
    protected static NewLoginActivity openLogin() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
        NewLoginActivity login = next(splash);
        // Dexter shows its permission screen unless it already knows that all are granted.
        Intent permissions = shadowOf(login).peekNextStartedActivity();
        if (permissions != null && permissions.getComponent().getClassName().equals(DexterActivity.class.getName()))
            next(login);
        return login;
    }

    /** Signs in through the login form (the school's form when asked) and returns the login screen. */
    protected static NewLoginActivity signIn(boolean school, String user, String password) {
        NewLoginActivity login = openLogin();
        if (school) tap(login, R.id.school_login_tv);
        ((EditText) login.findViewById(R.id.user_name_et)).setText(user);
        ((EditText) login.findViewById(R.id.password_et)).setText(password);
        tap(login, R.id.sign_in_btn);
        waitUntil(() -> !((ProgressDialog) ShadowProgressDialog.getLatestDialog()).isShowing());
        return login;
    }

    /** A parent signs in; Home shows once the children have loaded. */
    protected static Home openParentHome() {
        return openParentHome(PARENT_MOBILE, PARENT_PASSWORD);
    }

    protected static Home openParentHome(String mobile, String password) {
        Home home = next(signIn(false, mobile, password));
        waitUntil(() -> ((Spinner) home.findViewById(R.id.home_student_sp)).getAdapter() != null);
        return home;
    }

    protected static SchoolHome openSchoolHome() {
        return next(signIn(true, SCHOOL_USER, SCHOOL_PASSWORD));
    }

    /** Taps the school home's menu entry with that label. */
    protected static void tapMenu(SchoolHome home, String label) {
        RecyclerView menu = home.findViewById(R.id.school_home_rv);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View entry = row(menu, i);
            if (label.equals(((TextView) entry.findViewById(R.id.school_home_tv)).getText().toString())) {
                entry.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** Opens the school home's entry with that label; its screen shows once its lists have loaded. */
    protected static <T extends Activity> T open(SchoolHome home, String label) {
        tapMenu(home, label);
        T screen = next(home);
        settle();
        return screen;
    }

    /** Starts, as the system would, the screen that the given one opened last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts a screen; one that finishes at once is closed, as the system would close it. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        if (controller.get().isFinishing()) controller.pause().stop().destroy();
        return controller.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Lets the main looper run until the condition holds, as a user waits for a reply. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static int indexOf(Activity screen, int id, String label) {
        Spinner spinner = screen.findViewById(id);
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) return i;
        return -1;
    }

    /**
     * Picks the entry with that label once the list holds it, reported once as on a device
     * (Robolectric's setSelection(int) reports it at once and again at layout).
     */
    protected static void choose(Activity screen, int id, String label) {
        waitUntil(() -> indexOf(screen, id, label) >= 0);
        settle();
        ((Spinner) screen.findViewById(id)).setSelection(indexOf(screen, id, label), false);
        idle();
        settle();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A sample file that the server stand-in starts with. */
    protected static byte[] sample(String name) throws Exception {
        try (InputStream in = SchoolServer.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        }
    }

    /** The rows of the day's homework list, laid out as the user sees them. */
    protected static List<View> rows(ViewAssignmentForDay day) {
        RecyclerView list = day.findViewById(R.id.assignment_list_rv);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.add(row(list, i));
        return rows;
    }

    /** The row at that position of a list, laid out as the user sees it. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static List<String> subjects(ViewAssignmentForDay day) {
        List<String> names = new ArrayList<>();
        for (View row : rows(day)) names.add(text(row, R.id.rv_subject_tv));
        return names;
    }

    protected static View row(ViewAssignmentForDay day, String subject) {
        for (View row : rows(day)) if (subject.equals(text(row, R.id.rv_subject_tv))) return row;
        throw new AssertionError("no homework of " + subject);
    }

    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to tap", view);
        view.performClick();
        idle();
    }
}
