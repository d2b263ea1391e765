/*
 * The start: runs the app under Robolectric, its host, against the stubs/ server. It launches the
 * manifest's launcher activity, lets the start path run (guest or stored login, then MainActivity
 * with its first list) and prints what the screen shows. Run it with the README's start command.
 */
package stubhost;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import net.gardelio.yulewa.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        System.out.println("server: " + Host.SERVER.url());
        Activity welcome = Host.launch(WelcomeActivity.class, new Intent(Intent.ACTION_MAIN));
        show(welcome);
        final Activity main = Host.follow(welcome);
        Host.idleUntil("the first list", () -> listed(main.getWindow().getDecorView()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        show(main);
    }

    private static boolean listed(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter != null && adapter.getItemCount() > 1;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listed(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Host.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
