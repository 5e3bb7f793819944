package com.zenreno.lib.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenreno.lib.FakeMediaStore;
import com.zenreno.lib.mediapicker.home.MediaPickerActivity;
import com.zenreno.lib.mediapicker.utils.MediaOptions;
import com.zenreno.tagndiary.R;
import com.zenreno.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerActivityTest {

    @Test
    public void picksVideosUpToTheMaximumAndReturnsThem() throws Exception {
        FakeMediaStore.install();
        List<Uri> videos = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            ContentValues v = new ContentValues();
            v.put("duration", 65000);
            v.put("date_added", 100 + i);
            videos.add(RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v));
        }

        // As TagNAddActivity.openVideoPicker opens it for a free user: one free video slot.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MediaPickerActivity.open(host, Utils.REQUEST_PICK_VIDEO, new MediaOptions.Builder()
                .canSelectMultiVideo(true).setMaxSize(1).setMaxVideoDuration(5 * 60 * 1000).setOrder(1).setNumColumns(3).build());
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Utils.REQUEST_PICK_VIDEO, started.requestCode);

        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, started.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.video_grid);
        waitFor(() -> grid.getAdapter().getItemCount() == 2 && grid.findViewHolderForAdapterPosition(1) != null);
        assertEquals("1:05", ((TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.video_item_duration)).getText().toString());

        // Newest first: the first tap picks it, the second one is over the maximum.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(() -> true);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("1 / 1", ((TextView) picker.findViewById(R.id.toolbar_title)).getText().toString());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_msg);
        assertEquals("You can add up to 1 of these", toast.getText().toString());

        picker.findViewById(R.id.toolbar_action_01).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<Uri> result = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("extra.SELECTION");
        assertEquals(List.of(videos.get(1)), result);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }
}
