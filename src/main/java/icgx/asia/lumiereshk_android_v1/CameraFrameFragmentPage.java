package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link CameraFrameFragmentPage#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CameraFrameFragmentPage extends Fragment {
    /**
     * Zero-based frame index. The drawable used is frame_(frameIndex+1), so 0 loads frame_1.
     */
    public int frameIndex;
    /**
     * The parent fragment, whose scaledOriginalImage onCreateView shows under the frame. onCreate
     * takes both fields again from the arguments and the parent, so a page the system recreates
     * has them too.
     */
    public CameraShareFragment share;

    private ImageView imageView;
    private ImageView frameView;

    public CameraFrameFragmentPage() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment CameraFrameFragmentPage.
     */
    public static CameraFrameFragmentPage newInstance(Integer frameIndex, CameraShareFragment share) {
        CameraFrameFragmentPage fragment = new CameraFrameFragmentPage();
        Bundle args = new Bundle();
        args.putInt("result", frameIndex);
        fragment.setArguments(args);
        fragment.frameIndex = frameIndex;
        fragment.share = share;

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        frameIndex = args.getInt("result");
        share = (CameraShareFragment) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_camera_frame_page, container, false);

        imageView = view.findViewById(R.id.image);
        imageView.setImageBitmap(share.scaledOriginalImage);

        // The frame is resized to 768x768, and skipMemoryCache keeps it out of Picasso's memory
        // cache.
        frameView = view.findViewById(R.id.frame);

        // Frame drawables are numbered from 1
        Picasso.with(getActivity())
                .load(getResources().getIdentifier("@drawable/frame_" + (frameIndex + 1), "drawable", getActivity().getPackageName()))
                .skipMemoryCache()
                .resize(768, 768)
                .into(frameView);

        return view;
    }

    @Override
    public void onDestroy() {
        // Clears both images so the views stop holding the bitmaps. Both views are assigned only
        // in onCreateView, which must have run first.
        imageView.setImageDrawable(null);
        frameView.setImageDrawable(null);
        super.onDestroy();


    }
}
