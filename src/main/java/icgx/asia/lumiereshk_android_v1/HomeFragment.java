/*
 * Builds the landing screen: a video player that plays a bundled raw clip once it is ready, and
 * three buttons that lead to the event list, the artwork list and the building list. Each button
 * replaces the host activity's content_home container with slide animations and pushes an entry
 * tagged "home", so back returns here. Unlike the drawer in HomeActivity, these buttons do not
 * first pop older "home" entries. On every resume it sets the activity title to the upper-cased
 * app name.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.universalvideoview.UniversalMediaController;
import com.universalvideoview.UniversalVideoView;

/*
Contains the video view and three buttons on the home page
 */

public class HomeFragment extends Fragment {

    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private Typeface typefaceInLocale;

    public HomeFragment() {
        // Required empty public constructor
    }

    public static HomeFragment newInstance() {

        // The arguments are an empty Bundle; the fragment takes no parameters.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                                       Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        // The font is loaded again on each view creation, from the asset path in a localized
        // string, so it matches the activity's labels.
        typefaceInLocale = Typeface.createFromAsset(v.getContext().getAssets(), getString(R.string.font));

        //Initialize inline video
        videoView = v.findViewById(R.id.youtube_inline);
        mediaController = v.findViewById(R.id.media_controller);
        // Attaching the controller lets the user pause and seek the clip.
        videoView.setMediaController(mediaController);

        //Play the bundled raw video resource
        Uri video_url = Uri.parse(
                                    ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                                    v.getContext().getPackageName() + "/" +
                                    this.getResources().getIdentifier("lightuphk", "raw", v.getContext().getPackageName()));
        videoView.setVideoURI(video_url);

        // Playback starts only after preparation. With looping off, the clip plays one time for
        // each preparation.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(false);
                videoView.start();
            }
        });

        Button eventBtn = v.findViewById(R.id.event_button);
        Button artworkBtn = v.findViewById(R.id.artwork_button);
        Button venueBtn = v.findViewById(R.id.venues_button);

        eventBtn.setTypeface(typefaceInLocale);
        artworkBtn.setTypeface(typefaceInLocale);
        venueBtn.setTypeface(typefaceInLocale);

        // Opens the event list on top of this screen; back pops the entry and returns here.
        eventBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();   //init fragment transaction
                Fragment ef = EventFragment.newInstance();
                ft.setCustomAnimations(R.animator.slide_in_anim, R.animator.slide_out_anim, R.animator.reverse_slide_in_anim, R.animator.reverse_slide_out_anim);
                ft.replace(R.id.content_home,ef);
                ft.addToBackStack("home");
                ft.commit();
                fm.executePendingTransactions();
            }
        });

        // Opens the shared asset list with the "artwork" type, the same value the drawer passes.
        artworkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();   //init fragment transaction
                Fragment ef = AssetsFragment.newInstance("artwork");
                ft.setCustomAnimations(R.animator.slide_in_anim, R.animator.slide_out_anim, R.animator.reverse_slide_in_anim, R.animator.reverse_slide_out_anim);
                ft.replace(R.id.content_home, ef);
                ft.addToBackStack("home");
                ft.commit();
                fm.executePendingTransactions();
            }
        });

        // Opens the shared asset list with the "building" type, matching the drawer's Building
        // item.
        venueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();   //init fragment transaction
                Fragment ef = AssetsFragment.newInstance("building");
                ft.setCustomAnimations(R.animator.slide_in_anim, R.animator.slide_out_anim, R.animator.reverse_slide_in_anim, R.animator.reverse_slide_out_anim);
                ft.replace(R.id.content_home, ef);
                ft.addToBackStack("home");
                ft.commit();
                fm.executePendingTransactions();
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // toUpperCase() uses the device default locale, and the result overrides any title set
        // earlier.
        getActivity().setTitle(getString(R.string.app_name).toUpperCase());
    }
}
