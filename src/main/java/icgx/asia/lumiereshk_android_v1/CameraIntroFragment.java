/*
 * Starts the photo flow: tapping the start button launches the square cropper, and an accepted
 * crop replaces this screen with CameraShareFragment given the cropped image's URI. onClick first
 * checks that a camera app exists and creates an empty temporary JPEG, and starts the cropper only
 * when both succeed. onActivityResult handles request code 1, a camera photo sent on to the
 * cropper, and the cropper's own code, which leads to the share screen.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CameraIntroFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CameraIntroFragment extends Fragment implements View.OnClickListener {
    private View view;

    /**
     * Kept from the last tap so onRequestPermissionsResult can launch it under request code 1.
     */
    private Intent takePictureIntent;
    /**
     * Absolute path of the last temporary file made by createImageFile.
     */
    private String mCurrentPhotoPath;
    private Uri mImageUri;

    public CameraIntroFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CameraIntroFragment.
     */
    public static CameraIntroFragment newInstance() {
        CameraIntroFragment fragment = new CameraIntroFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_camera_intro, container, false);

        Button startCapture = view.findViewById(R.id.start_capture);
        startCapture.setOnClickListener(this);

        return view;
    }

    /**
     * createTempFile appends a unique number after the timestamp prefix, so two taps within one
     * second still get separate files; if getExternalFilesDir returns null the file goes to the
     * system temp directory.
     */
    private File createImageFile() throws  IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = "JPEG_" + timeStamp + "_";
        File storageDir = view.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(fileName, ".jpg", storageDir);

        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }



    @Override
    public void onClick(View v) {
        takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no app to handle image capture, resolveActivity returns null and the tap does
        // nothing.
        if (takePictureIntent.resolveActivity(v.getContext().getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException exception) {
                System.err.println(exception);
            }

            if (photoFile != null) {
                // No source image is passed, and this fragment is the result target, so the crop
                // result comes back to onActivityResult below.
                CropImage.activity().setAspectRatio(1, 1).start(v.getContext(),this);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set on each resume so the title comes back after returning from the share screen.
        getActivity().setTitle(R.string.camera);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.err.println("RESULT: " + permissions);
        // Any result for request code 5, granted or not, launches the stored camera intent;
        // takePictureIntent is set only by onClick.
        if (requestCode == 5) {

            startActivityForResult(takePictureIntent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The camera result's data URI is sent to the same square cropper.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();

            CropImage.activity(selectedImageUri).setAspectRatio(1, 1).start(view.getContext(),this);

        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The cropper's result is read once and used by both the success and error branches.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // CameraShareFragment receives the cropped image's URI as a string and is added to
                // the back stack.
                fragmentTransaction.replace(R.id.content_home, CameraShareFragment.newInstance(resultUri.toString()));
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                fragmentManager.executePendingTransactions();


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

}
