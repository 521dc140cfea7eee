package galtezo.atedpho.tostatus.viewclass;

import android.support.v4.app.aa;
import android.util.Log;

import com.onesignal.ap;
import com.onesignal.v;

import java.math.BigInteger;

public class NoticeExtender extends v {

    public static String getTag() {
        return PreferenceStore.tag;
    }

    @Override
    protected boolean a(ap notification) {
        v.a_2 overrideSettings = new v.a_2();
        overrideSettings.a = new aa.e() {
            @Override
            public aa.d a(aa.d builder) {


                // Integer.parseInt("FFFF0000", 16) would throw, because 4294901760 is above
                // Integer.MAX_VALUE. intValue keeps the low 32 bits, which gives -65536.
                return builder.e(new BigInteger("FFFF0000", 16).intValue());
            }
        };

        Log.d("OneSignalExample", "Notification displayed with id: " + a(overrideSettings).a);
        return true;
    }
}
