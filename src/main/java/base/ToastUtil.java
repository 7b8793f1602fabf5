/*
 * Posts each toast to the main looper so that any thread can call show. It uses the SDK's
 * application context, which AdCore.init must have set.
 */
package base;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.adcore.SdkContext;

/**
 * A short toast from any thread, shown on the main thread.
 */
public class ToastUtil {

    public static void show(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkContext.getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
