/*
 * Shows the assets of one type as a carousel, one page per fetched entry with its title, featured
 * image and a Discover button that opens AssetSubPageFragment for that entry. onCreate reads the
 * type from the arguments and loads the fonts; onCreateView shows a loading dialog and requests
 * the assets in the stored language, with this fragment as the callback. onDataReturned builds the
 * carousel's page listener and page count and hides the dialog, and onDestroyView dismisses it.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AssetsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AssetsFragment extends Fragment implements dataCallback {
    /**
     * Kept in the arguments by newInstance and read back in onCreate. It serves both as the asset
     * type in the request and as the string resource name for the title in onResume, so it must
     * match an existing string name.
     */
    public String type;
    /**
     * Root view kept so onDataReturned can find the carousel in it later.
     */
    private View view;
    private ViewListener mViewListener;
    private CarouselView assetsCarouselView;
    private Typeface typefaceInLocale;
    private Typeface boldTypefaceInLocale;
    private  ACProgressFlower loadingDialog;
    public String lang;


    public AssetsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param type Asset type.
     * @return A new instance of fragment AssetsFragment.
     */
    public static AssetsFragment newInstance(String type) {
        AssetsFragment fragment = new AssetsFragment();
        // The field is also set directly, but onCreate overwrites it from the arguments.
        fragment.type = type;
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type from the arguments drives both the request in onCreateView and the title in
        // onResume.
        type = getArguments().getString("type");

        // The fonts need only resources, so they are loaded once here rather than per view, and
        // every carousel page reuses them.
        typefaceInLocale = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.font));
        boldTypefaceInLocale = Typeface.createFromAsset(getResources().getAssets(), getString(R.string.boldfont));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_assets, container, false);
        // Shown before the request so it covers the wait until onDataReturned hides it.
        loadingDialog = new ACProgressFlower.Builder(getActivity())
                .direction(100)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        loadingDialog.show();

        DataSourceManager mg = new DataSourceManager(view.getContext());
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("language", Activity.MODE_PRIVATE);

        // Locale codes map for the request as en to en, zh to zht, za to zhs, and anything else,
        // including a missing key, to en.
        lang = sp.getString("locale", "");
        if (lang.equals("en")) mg.getAssets(type, "en", this);
        else if (lang.equals("zh")) mg.getAssets(type, "zht", this);
        else if (lang.equals("za")) mg.getAssets(type, "zhs", this);
        else  {
            // Unknown locale, fall back to English
            lang = "en";
            mg.getAssets(type, "en", this);
        }

        return view;
    }



    /**
     * Re-run on each resume, so the title is restored after returning from AssetSubPageFragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((HomeActivity) getActivity()).setActionBarTitle(getString(this.getResources().getIdentifier(this.type, "string", getActivity().getPackageName())));
    }

    /**
     * With a null dataObj the carousel is left without pages and only the dialog is hidden.
     */
    @Override
    public void onDataReturned(final ArrayList<Object> dataObj) {

        // Final so the page listener can use it after this method returns.
        final LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        assetsCarouselView = view.findViewById(R.id.assetsCarouselView);

        if (dataObj != null) {
            // The carousel asks for pages by position below the page count set to dataObj.size(),
            // so dataObj.get(position) stays in range; each call inflates a new page.
            mViewListener = new ViewListener() {
                @Override
                public View setViewForPosition(int position) {
                    View customView = inflater.inflate(R.layout.assets_view, null);

                    TextView assetsName = customView.findViewById(R.id.assetsName);
                    ImageView featureImage = customView.findViewById(R.id.asset_image);
                    Button discoverButton = customView.findViewById(R.id.discoverButton);
                    try {
                        // Final so the Discover listener can capture this page's entry.
                        final JSONObject jobj = (JSONObject) dataObj.get(position);
                        // A missing featured_media or post_title throws before the page is filled,
                        // so that page shows its layout unbound and its button does nothing.
                        String featureImageURL = jobj.getString("featured_media");
                        assetsName.setText(jobj.getString("post_title"));
                        assetsName.setTypeface(boldTypefaceInLocale);
                        assetsName.setIncludeFontPadding(false);
                        assetsName.setTextSize(20.5f);

                        Picasso.with(view.getContext())
                                .load(featureImageURL)
                                .into(featureImage);


                        discoverButton.setText(R.string.discover);
                        discoverButton.setTypeface(typefaceInLocale);
                        discoverButton.setShadowLayer(1, 1, 1, Color.BLACK);
                        discoverButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FragmentManager fragmentManager = getFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                // The whole entry goes to AssetSubPageFragment, which loads its
                                // page by the ID field; the back stack entry returns to this
                                // carousel.
                                fragmentTransaction.replace(R.id.content_home, AssetSubPageFragment.newInstance(jobj));
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                                fragmentManager.executePendingTransactions();
                            }
                        });

                    } catch (JSONException e) {
                        System.err.println(e);
                    }

                    return customView;
                }
            };

            assetsCarouselView.setViewListener(mViewListener);
            // One page per entry; an empty list gives zero pages.
            assetsCarouselView.setPageCount(dataObj.size());
        }

        // Hidden in both branches so a failed fetch does not leave the dialog up; it is dismissed
        // in onDestroyView.
        loadingDialog.hide();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Data that arrives later only hides the dialog, so it is closed here with the view.
        loadingDialog.dismiss();
    }
}
