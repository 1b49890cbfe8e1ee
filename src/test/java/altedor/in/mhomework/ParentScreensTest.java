package altedor.in.mhomework;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import altedor.in.mhomework.utils.MyFirebaseMessangingService;

/** J14-J25: the parent's screens opened from Home, and the push service. */
@RunWith(RobolectricTestRunner.class)
public class ParentScreensTest extends AppTest {

    @Test
    public void pushMessagePostsTitleSubTitleAndDescription() {
        Context app = RuntimeEnvironment.getApplication();
        MyFirebaseMessangingService service = Robolectric.setupService(MyFirebaseMessangingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("school@fcm").addData("title", "Holiday")
                .addData("sub_title", "Friday").addData("description", "School stays closed on Friday.").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Holiday", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Friday", notification.extras.getString(Notification.EXTRA_TEXT));
        View shown = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("School stays closed on Friday.", ((TextView) shown.findViewById(R.id.text_content_b)).getText().toString());
        assertEquals("Friday", ((TextView) notification.contentView.apply(app, new FrameLayout(app))
                .findViewById(R.id.text_sub_title_s)).getText().toString());
    }
}
