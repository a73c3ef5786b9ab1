package com.zenmerix.jiepai;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManagerGlobal;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenmerix.jiepai.bean.DianBean;

import java.io.IOException;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.MetronomeServer;

final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until the condition holds (a view it looks for may not be shown yet):
     * the server answers on OkHttp's threads.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            try {
                if (condition.getAsBoolean()) {
                    return;
                }
            } catch (AssertionError notYet) {
                // looked for a view that is not shown yet
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Gives the main looper and the server time to answer, when the test expects nothing to change. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The server stand-in on a free port, with NetUtils' setting pointing at it. */
    static MetronomeServer startServer() throws IOException {
        MetronomeServer server = MetronomeServer.start(0);
        System.setProperty("jiepai.server", "http://localhost:" + server.port());
        return server;
    }

    static void stopServer(MetronomeServer server) {
        server.stop();
        System.clearProperty("jiepai.server");
    }

    static <T> T field(Object target, String name) {
        return ReflectionHelpers.getField(target, name);
    }

    /** The view with this id in the topmost window that has one: dialogs and popups included. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(int id) {
        List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (int i = roots.size() - 1; i >= 0; i--) {
            View view = roots.get(i).findViewById(id);
            if (view != null) {
                return (T) view;
            }
        }
        throw new AssertionError("no view " + id + " in any window");
    }

    /** Index of the lit beat dot, -1 for none. */
    static int litDot(View circleView) {
        List<DianBean> beans = field(circleView, "beans");
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isLit()) {
                return i;
            }
        }
        return -1;
    }

    static int dotCount(View circleView) {
        return TestSupport.<List<DianBean>>field(circleView, "beans").size();
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static String nextStarted(Activity activity) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void offline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }
}
