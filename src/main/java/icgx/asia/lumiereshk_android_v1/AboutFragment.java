/*
 * Shows a list of about pages fetched through DataSourceManager, one row per page with an
 * upper-cased title over a background image, and opens the tapped page in WebViewFragment.
 * onCreateView inflates the layout, loads fonts, shows a loading dialog and asks getAbout for the
 * stored language, with this fragment as the callback. onDataReturned then finds the list,
 * attaches a StableArrayAdapter over the returned JSON objects and a click listener, and hides the
 * dialog. listView is assigned only there, and the adapter reads its height, so rows depend on
 * data having arrived first.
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
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.squareup.picasso.Picasso;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AboutFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AboutFragment extends Fragment implements dataCallback {
    private ViewListener mViewListener;
    /**
     * Both faces are read from asset files named by the font and boldfont string resources, so the
     * file follows the resource configuration in effect.
     */
    private Typeface typefaceInLocale;
    private Typeface boldTypefaceInLocale;
    /**
     * Stored locale code; anything other than en, zh or za, including an absent key, is replaced
     * by en in onCreateView.
     */
    public String lang;
    private View view;
    /**
     * Shown in onCreateView, hidden when data or a null result arrives, and dismissed in
     * onDestroyView.
     */
    private  ACProgressFlower loadingDialog;
    private JSONArray result;


    /**
     * Assigned in onDataReturned just before the adapter is set, so getView, which divides by its
     * height, does not run while it is null.
     */
    private ListView listView;




    public AboutFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AboutFragment.
     */
    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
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
        view = inflater.inflate(R.layout.fragment_abouts, container, false);
        typefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.font));
        boldTypefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.boldfont));


        loadingDialog = new ACProgressFlower.Builder(getActivity())
                .direction(100)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        loadingDialog.show();


        DataSourceManager mg = new DataSourceManager(view.getContext());
        // A missing locale key yields an empty string, which takes the final fallback branch.
        SharedPreferences sp = getActivity().getApplicationContext().getSharedPreferences("language", Activity.MODE_PRIVATE);
        lang = sp.getString("locale", "");
        // The request code differs from the stored one: zh asks for zht and za for zhs.
        if (lang.equals("en")) mg.getAbout("en", this);
        else if (lang.equals("zh")) mg.getAbout("zht", this);
        else if (lang.equals("za")) mg.getAbout("zhs", this);
        else  {
            // Unknown locale, fall back to English
            lang = "en";
            mg.getAbout("en", this);
        }



        return view;
    }



    /**
     * Runs on each resume, including return from the back stack, to set the action bar title from
     * the string resource named about, upper-cased; the cast requires the host activity to be
     * HomeActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity) getActivity()).setActionBarTitle(getString(this.getResources().getIdentifier("about", "string", getActivity().getPackageName())).toUpperCase());

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Data that arrives later only hides the dialog, so it is closed here with the view.
        loadingDialog.dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    /**
     * Builds rows from the fetched JSON objects: the constructor copies each entry's post_title
     * and post_background into arrays kept parallel to values, and getView inflates a row for one
     * position from them.
     */
    private class StableArrayAdapter extends ArrayAdapter<Object> {

        private final Context context;
        private final Object[] values;
        private String[] url;
        private String[] title;


        public StableArrayAdapter(@NonNull Context context, Object[] objects) {
            // The layout id -1 is never used because getView is overridden and inflates
            // about_list_view itself.
            super(context, -1, objects);
            this.context = context;
            this.values = objects;
            this.url = new String[values.length];
            this.title = new String[values.length];

            List<JSONObject> mapping = new ArrayList<JSONObject>();

            for (int i=0; i<values.length; ++i) {
                mapping.add((JSONObject)values[i]);
            }


            Collections.sort(mapping, (new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject o1, JSONObject o2) {

                    try {
                        try {
                            Integer.compare(o1.getInt("menu_order"), o2.getInt("menu_order"));
                            return 0;
                        } catch (JSONException exception) {
                            System.err.println(exception);
                        }
                    } catch (Throwable exception) {

                    }

                    return 0;
                }
            }));

            // A missing title reads as empty and a missing background leaves that url slot null;
            // the other entries are read as usual.
            for (int i=0; i<values.length; ++i) {
                JSONObject jobj = (JSONObject) values[i];
                title[i] = jobj.optString("post_title");
                try {
                    url[i] = (String) jobj.get("post_background");
                } catch (JSONException  exception) {
                    System.err.println(exception);
                }
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is ignored, so every call inflates a new row and sets its height afresh.
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.about_list_view, parent, false);
            TextView textView = rowView.findViewById(R.id.titleView);
            ImageView imageView = rowView.findViewById(R.id.backgroundView);


            textView.setText(title[position].toUpperCase());
            textView.setTypeface(boldTypefaceInLocale);
            textView.setIncludeFontPadding(false);
            textView.setTextSize(20.5f);

            Picasso.with(context)
                    .load(url[position])
                    .into(imageView);

            // Split the list height evenly between all rows
            ViewGroup.LayoutParams params = rowView.getLayoutParams();
            // For example a 1000-pixel list with 4 entries gives rows of 250 pixels; with 3
            // entries integer division gives 333 each, leaving 1 pixel unused.
            params.height = listView.getHeight() / this.values.length;
            rowView.setLayoutParams(params);

            return rowView;
        }
    }


    /**
     * Called by DataSourceManager with the fetched entries; each element must be a JSONObject, as
     * the adapter and the click handler cast them.
     */
    @Override
    public void onDataReturned(final ArrayList<Object> dataObj) {
        // A failed fetch gives null: the list stays empty.
        if (dataObj == null) {
            loadingDialog.hide();
            return;
        }

        // Looked up only now, which is what makes listView non-null for the adapter's height
        // arithmetic.
        listView = view.findViewById(R.id.aboutList);


        StableArrayAdapter stableArrayAdapter = new StableArrayAdapter(view.getContext(), dataObj.toArray());
        listView.setAdapter(stableArrayAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter was built from dataObj.toArray(), so the tapped position indexes
                    // the same entry the row shows.
                    JSONObject jobj = (JSONObject) dataObj.get(position);
                    // A missing app_delegate, post_id or post_title throws and the tap is only
                    // logged.
                    boolean toClose = jobj.getBoolean("app_delegate");
                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    // When app_delegate is true nothing is replaced and the empty transaction is
                    // committed.
                    if (toClose) System.err.println("app_delegate");
                    else {
                        // Otherwise the page for post_id opens in WebViewFragment under its
                        // upper-cased title, and the back stack entry lets back return to this
                        // list.
                        fragmentTransaction.replace(R.id.content_home, WebViewFragment.newInstance("https://www.brand-site.example/?page_id="+ jobj.getInt("post_id") +"&view=app&http_only=true", jobj.getString("post_title").toUpperCase()));
                        fragmentTransaction.addToBackStack(null);
                    }

                    fragmentTransaction.commit();
                    // Runs the committed transaction at once instead of on a later pass of the
                    // main thread.
                    fragmentManager.executePendingTransactions();
                } catch (JSONException err) {
                    System.err.println(err);
                }
            }
        });

        loadingDialog.hide();
    }
}
