/*
 * Drives the camera flow through the real cropping activity, with a fake camera activity whose
 * result is supplied by the test. A good photo must reach CameraShareFragment square and 768
 * pixels wide, with one page per frame, and be shared with the frame of the page shown. An
 * unreadable image must leave the intro showing. Native graphics mode makes pixels real, so
 * colours can be checked.
 */
package icgx.asia.lumiereshk_android_v1;

import static icgx.asia.lumiereshk_android_v1.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;

/**
 * A fixed screen size keeps the layouts the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
public class CameraTest {

    @Test
    public void aPhotoIsCroppedSquareFramedAndShared() throws Exception {
        HomeActivity home = openCamera();
        // A 4:3 photo: red sides, green in the middle.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The green band covers x = 60 to 339 across the full height, with red columns on both
        // sides.
        for (int x = 60; x < 340; x++) for (int y = 0; y < 300; y++) photo.setPixel(x, y, Color.GREEN);
        // The bitmap goes in the "data" extra, which is where a capture intent without an output
        // URI returns its image.
        Intent cropped = crop(home, Activity.RESULT_OK, new Intent().putExtra("data", photo));

        CameraShareFragment share = (CameraShareFragment) shown(home);
        assertEquals(768, share.scaledOriginalImage.getWidth());
        assertEquals(768, share.scaledOriginalImage.getHeight());
        // The centre pixel must come from the green band and a pixel at x = 20 from the red side.
        // Together they check both the crop's position and the scaling.
        assertColor(Color.GREEN, share.scaledOriginalImage.getPixel(384, 384));
        assertColor(Color.RED, share.scaledOriginalImage.getPixel(20, 384));   // 50 px of the 60 px red side stay
        ViewPager pager = share.getView().findViewById(R.id.frame_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Showing page 1 with the pager's default offscreen limit of one keeps pages 0 and 2 alive
        // too, so three children are expected.
        pager.setCurrentItem(1);
        waitFor(() -> pager.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            ImageView frame = pager.getChildAt(i).findViewById(R.id.frame);
            waitFor(() -> frame.getDrawable() != null);
            // assertSame: every page must show the fragment's own bitmap instance.
            assertSame(share.scaledOriginalImage, ((android.graphics.drawable.BitmapDrawable) ((ImageView) pager.getChildAt(i).findViewById(R.id.image)).getDrawable()).getBitmap());
        }

        share.getView().findViewById(R.id.share_button).performClick();
        // The share button starts a chooser that wraps the actual send intent.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        Bitmap framed;
        // The saved file is found again from the last segment of the shared content URI, which
        // FileProvider takes from the file's name.
        try (FileInputStream in = new FileInputStream(new File(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), shared.getLastPathSegment()))) {
            framed = BitmapFactory.decodeStream(in);
        }
        assertEquals(768, framed.getWidth());
        assertEquals(768, framed.getHeight());
        assertColor(Color.GREEN, framed.getPixel(384, 384));
        // Near the left edge at mid-height the frame covers the photo, while the centre stays
        // green, so the frame is transparent in the middle.
        assertColor(0xFF00ACC1, framed.getPixel(10, 384));   // frame_2, the page shown

        // Recreated by the system, the pages take their frame and photo again.
        home.recreate();
        // Passing means the recreated activity and its restored pages rebuilt without throwing.
        idle();
    }

    @Test
    public void aFailedCropLeavesTheIntroShowing() throws Exception {
        // A text file passed as the camera's data cannot be decoded, so the cropper must answer
        // with its error code.
        HomeActivity home = openCamera();
        File notAnImage = new File(home.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes());
        }
        crop(home, CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().setData(Uri.fromFile(notAnImage)));
        assertTrue(shown(home) instanceof CameraIntroFragment);
    }

    /** Presses the intro's button, answers the cropper's capture with the camera's result, checks the cropper's answer and hands it back. */
    private static Intent crop(HomeActivity home, int expectedResult, Intent cameraResult) {
        // The intro's button starts the cropper for a result under the cropper's own request code.
        home.findViewById(R.id.start_capture).performClick();
        IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        // The cropper then starts the capture itself, and the test answers that capture directly.
        IntentForResult capture = shadowOf(cropper).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(cropper).receiveResult(capture.intent, Activity.RESULT_OK, cameraResult);
        assertTrue(cropper.isFinishing());
        assertEquals(expectedResult, shadowOf(cropper).getResultCode());
        Intent result = shadowOf(cropper).getResultIntent();
        // The cropper's code and intent go back to Home under the original request, as the system
        // would deliver them.
        shadowOf(home).receiveResult(request.intent, expectedResult, result);
        idle();
        return result;
    }

    private static HomeActivity openCamera() {
        // Registers a camera, so the flow finds one on the device.
        ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        HomeActivity home = startHome();
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(camera, filter);
        openFromDrawer(home, R.string.camera);
        assertTrue(shown(home) instanceof CameraIntroFragment);
        return home;
    }

    /** JPEG shifts colours a little. */
    private static void assertColor(int expected, int actual) {
        // Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 24, and ignores
        // alpha. A pure green that JPEG turns into 0xFF05F804 still passes.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 24);
        }
    }
}
