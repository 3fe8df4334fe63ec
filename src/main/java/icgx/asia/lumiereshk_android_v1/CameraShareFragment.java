/*
 * Loads a cropped photo from the content URI passed to newInstance, scales it to a 768 by 768
 * square and shows it in a pager with one child-fragment page per frame. The share button draws
 * that photo and the current page's frame drawable onto one canvas, writes the result as a JPEG in
 * the app's external Pictures folder and sends it through a chooser as a FileProvider URI.
 * onCreate fills scaledOriginalImage, which the pages and onClick then read. onCreateView sets
 * pager, and onClick reads it to pick the frame.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the cropped photo under each frame (CameraFrameFragmentPage), one page per frame, and
 * shares the photo with the frame of the current page.
 */
public class CameraShareFragment extends Fragment implements View.OnClickListener {
    /**
     * Both the scaled photo and the framed canvas are SIZE square, so the photo drawn at the
     * origin covers the canvas exactly.
     */
    private static final int SIZE = 768;
    /**
     * onClick resolves the drawable named "frame_" plus page index plus one, so each index from 0
     * to FRAME_COUNT - 1 needs a matching drawable, frame_1 up to frame_3.
     */
    private static final int FRAME_COUNT = 3;
    /**
     * The cropped photo at the frames' size, read by the pages.
     */
    public Bitmap scaledOriginalImage;
    /**
     * Kept so that onClick can ask which page is current.
     */
    private ViewPager pager;

    /**
     * The URI travels in the arguments rather than a field, so a fragment recreated by the system
     * still finds it in onCreate.
     */
    public static CameraShareFragment newInstance(String croppedImageUri) {
        CameraShareFragment fragment = new CameraShareFragment();
        Bundle args = new Bundle();
        args.putString("uri", croppedImageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If opening or reading the stream throws, the error is printed and scaledOriginalImage
        // stays null.
        try (InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(getArguments().getString("uri")))) {
            // Scales to exactly SIZE by SIZE, whatever the aspect ratio. A 300 by 300 crop, for
            // example, is enlarged by 768 / 300 = 2.56 on both axes.
            scaledOriginalImage = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in), SIZE, SIZE, true);
        } catch (IOException e) {
            System.err.println(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera_share, container, false);
        pager = view.findViewById(R.id.frame_pager);
        // A new adapter is made each time the view is created, so its transaction state starts
        // empty.
        pager.setAdapter(new FramePagerAdapter());
        view.findViewById(R.id.share_button).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.camera);
    }

    /**
     * Draws the photo and the current page's frame into one image, saves it under the app's
     * Pictures folder and offers it to the apps that take an image.
     */
    @Override
    public void onClick(View v) {
        // The photo is drawn first and the frame over it, so the frame's transparent parts let the
        // photo show through.
        Bitmap framed = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        canvas.drawBitmap(scaledOriginalImage, 0, 0, null);
        // The frame is looked up by name from the current page. Page 1 gives "frame_2", which is
        // the case CameraTest checks.
        Drawable frame = getResources().getDrawable(getResources().getIdentifier("frame_" + (pager.getCurrentItem() + 1), "drawable", getActivity().getPackageName()), null);
        // A drawable draws within its bounds, so this stretches the frame over the whole SIZE
        // square.
        frame.setBounds(0, 0, SIZE, SIZE);
        frame.draw(canvas);

        // The name carries the millisecond clock, so each press writes its own file.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "framed_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95. JPEG has no alpha, so the saved image is opaque.
            framed.compress(Bitmap.CompressFormat.JPEG, 95, out);
        } catch (IOException e) {
            System.err.println(e);
            // No share intent is sent when the file could not be written.
            return;
        }
        // The authority is the package name plus ".fileprovider", and FileProvider only builds the
        // URI if a provider with that authority covers this folder. The read-grant flag lets the
        // receiving app open the content URI.
        Intent share = new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share)));
    }

    /**
     * Pages are child fragments added to the pager, committed together in finishUpdate.
     */
    private class FramePagerAdapter extends PagerAdapter {
        /**
         * Opened lazily by pending() during one pager update, then committed and reset to null in
         * finishUpdate. It is null between updates.
         */
        private FragmentTransaction transaction;

        @Override
        public int getCount() {
            return FRAME_COUNT;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets its index and this fragment, so it can read scaledOriginalImage from
            // it.
            Fragment page = CameraFrameFragmentPage.newInstance(position, CameraShareFragment.this);
            // Pages are added into the container the pager passes, which is the pager itself.
            pending().add(container.getId(), page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removal joins the same pending transaction as any adds in this update.
            pending().remove((Fragment) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                // Committing while allowing state loss keeps a commit made after the state was
                // saved from throwing.
                transaction.commitAllowingStateLoss();
                // Cleared before executing, so the next update opens a fresh transaction.
                transaction = null;
                // Runs the commit now, so the page fragments have views when the pager matches
                // views through isViewFromObject.
                getChildFragmentManager().executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only its fragment's root view. That view is null until the fragment
            // has created it.
            return ((Fragment) object).getView() == view;
        }

        private FragmentTransaction pending() {
            // At most one transaction per update: later adds and removes reuse it until
            // finishUpdate commits it.
            if (transaction == null) transaction = getChildFragmentManager().beginTransaction();
            return transaction;
        }
    }
}
