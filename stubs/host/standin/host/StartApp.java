// Stands in for the device that hosts the app: starts the stand-in server, boots the app in Robolectric
// from its manifest, opens the launcher and prints what the screen shows. Args "phone password" log in there.
package standin.host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.server.StandInServer;

public class StartApp {

    public static void main(String[] args) {
        StandInServer server = StandInServer.start(0, new File("stubs/server/seed.json"));
        System.setProperty("apush.domain", server.appDomain());
        System.setProperty("apush.walletDomain", server.walletDomain());
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length >= 2) {
            System.setProperty("host.phone", args[0]);
            System.setProperty("host.password", args[1]);
        }
        System.out.println("stand-in server: " + server.appDomain() + " " + server.walletDomain());
        Result result = JUnitCore.runClasses(Boot.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    // 在 Robolectric 里启动应用(清单里的 Application 与启动页)
    @RunWith(RobolectricTestRunner.class)
    public static class Boot {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            String launcher = app.getPackageManager().resolveActivity(launch, 0).activityInfo.name;
            Activity activity = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
            settle(activity, 1000);
            print(activity);

            String phone = System.getProperty("host.phone");
            if (phone == null || activity.isFinishing()) {
                return;
            }
            EditText phoneField = activity.findViewById(id(activity, "login_phone"));
            EditText passwordField = activity.findViewById(id(activity, "login_password"));
            phoneField.setText(phone);
            passwordField.setText(System.getProperty("host.password"));
            activity.findViewById(id(activity, "login_button")).performClick();
            activity = settle(activity, 15000);
            print(activity);
        }

        private static int id(Activity activity, String name) {
            return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        }

        // 跑主线程消息, 直到启动了下一个页面或超时; 返回当前页面
        private static Activity settle(Activity activity, long millis) throws Exception {
            long end = System.currentTimeMillis() + millis;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    activity = Robolectric.buildActivity(cls, next).setup().get();
                    end = System.currentTimeMillis() + 3000;
                }
                Thread.sleep(50);
            }
            return activity;
        }

        private static void print(Activity activity) {
            System.out.println("== screen " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finishing)" : ""));
            walk(activity.getWindow().getDecorView(), activity);
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
            }
        }

        private static void walk(View v, Activity activity) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                String name = v.getId() == View.NO_ID ? "-" : activity.getResources().getResourceEntryName(v.getId());
                String text = tv.getText().toString();
                if (tv.getTransformationMethod() instanceof PasswordTransformationMethod) {
                    text = text.replaceAll(".", "•");
                }
                if (text.isEmpty() && tv.getHint() != null) {
                    text = "(hint) " + tv.getHint();
                }
                if (!text.isEmpty()) {
                    System.out.println("   " + v.getClass().getSimpleName() + " #" + name + ": " + text);
                }
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    walk(g.getChildAt(i), activity);
                }
            }
        }
    }
}
