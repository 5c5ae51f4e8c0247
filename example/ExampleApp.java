import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.calretix.inbodysdk.IB_BleManager;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK as an app uses it, on a phone that Robolectric plays, with no band in range:
 * mvn -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() {
        Context context = RuntimeEnvironment.getApplication();
        IB_BleManager sdk = IB_BleManager.getInstance();

        // Every callback of BLECallback prints its name and JSON.
        sdk.SetCallback((IB_BleManager.BLECallback) Proxy.newProxyInstance(ExampleApp.class.getClassLoader(),
                new Class<?>[]{IB_BleManager.BLECallback.class}, (proxy, method, args) -> {
                    // Prints only the first argument of each callback, which the header says is
                    // its JSON.
                    System.out.println(method.getName() + ": " + args[0]);
                    return null;
                }));

        sdk.InitSDKWithCallback(172.5, 70.5, 35, "M", "InBodyBand2", false, context);
        sdk.ConnectDisconnectWithCallback(false);
        // Seven scan rounds of three seconds each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        // These are AnalysisTest's adult man: age 35, male, 172.5 cm, 70.5 kg, fat 14.1, muscle
        // 33.2, PBF 20.0, BMI 23.7. With the same last two arguments, the printed JSON has BMR
        // 1588 and FS 73.
        System.out.println("GetMinMaxValue: " + sdk.GetMinMaxValue(35, "M", 172.5, 70.5, 14.1, 33.2, 20.0, 23.7, 0.85, 5));
    }
}
