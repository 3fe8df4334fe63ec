/*
 * Fills three Google maps held in tabs: a general map of events, buildings and restaurants or
 * bars, a venue map of buildings, and a restaurant and bar map. onCreate turns the saved language
 * preference into a locale code, which names the tab images and is sent with every data request.
 * onCreateView builds the tabs, shows a loading dialog and loads the general map, and onTabChanged
 * loads whichever map is selected. Each display method hands dsm.getMap a callback, waits for its
 * child map through getMapAsync, adds one marker per returned JSON object tagged with that
 * object's list index, and installs an info window adapter that reads the object back by that tag.
 * The fields view, dsm, locale and the typefaces must be set by onCreate and onCreateView before
 * any display method runs.
 */
package icgx.asia.lumiereshk_android_v1;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cc.cloudist.acplibrary.ACProgressFlower;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is also its own tab change listener, registered at the end of onCreateView.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MapFragment extends Fragment implements TabHost.OnTabChangeListener {
    /**
     * Root of the inflated layout, set in onCreateView and later used to find a context for
     * inflating info windows.
     */
    private View view;
    /**
     * Created in onCreateView with the view's context, so the display methods can only run after
     * that.
     */
    private DataSourceManager dsm;
    /**
     * Shown when the view is created, hidden once the general map has its markers, and dismissed
     * in onDestroyView.
     */
    private ACProgressFlower loadingDialog;
    /**
     * Both typefaces are loaded from font assets whose paths come from string resources, so each
     * language build can pick its own font.
     */
    private Typeface typefaceInLocale;
    private Typeface boldTypefaceInLocale;
    /**
     * Raw preference value, set to "en" when it is not one of the recognised codes.
     */
    private String lang;
    /**
     * Code sent to the data source and appended to the tab image names: "en", "zht" or "zhs".
     */
    private String locale;
    private TabHost map_tab_host;



    /**
     * The argument bundle stays empty because the language is read from preferences in onCreate,
     * not passed in.
     */
    public static MapFragment newInstance() {
        MapFragment fragment = new MapFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }





    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the "locale" key of the private "language" preferences; when the key is missing
        // the default value falls through to the default branch below.
        lang = getActivity().getApplicationContext().getSharedPreferences(
                "language", Context.MODE_PRIVATE).getString("locale", "");
        // Maps the stored code to a locale code: "zh" gives "zht" and "za" gives "zhs", while any
        // other value, for example "fr", sets both lang and locale to "en".
        switch (lang) {
            case "en":
                locale = "en";
                break;
            case "zh":
                locale = "zht";
                break;
            case "za":
                locale = "zhs";
                break;
            default:
                lang = "en";
                locale = "en";
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_map, container, false);
        // The dialog is built and shown before any data is requested, so it covers the first load
        // of the general map.
        loadingDialog = new ACProgressFlower.Builder(getActivity())
                .direction(100)
                .themeColor(Color.WHITE)
                .fadeColor(Color.DKGRAY).build();
        loadingDialog.show();
        dsm = new DataSourceManager(view.getContext());
        typefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.font));
        boldTypefaceInLocale = Typeface.createFromAsset(view.getContext().getAssets(), getString(R.string.boldfont));
        // The tab host and the three map fragments it contains come from the fragment_map layout.
        map_tab_host = view.findViewById(R.id.map_tabs);
        TabHost.TabSpec spec;
        // setup() has to run before addTab on a TabHost that is found by id rather than hosted by
        // a TabActivity.
        map_tab_host.setup();
        // The tab ids "General", "Venue" and "RB" are compared as strings in onTabChanged, so any
        // rename must be made in both places.
        spec=map_tab_host.newTabSpec("General");
        spec.setContent(R.id.map_general);
        ImageView general_tab = new ImageView(view.getContext());
        // Each tab image is looked up by a name built from the locale, for example
        // "map_filter_general_zht" when locale is "zht".
        general_tab.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("map_filter_general_"+locale , "drawable", view.getContext().getPackageName() ),
                null));
        // The general tab starts fully opaque because it is selected first; the others start
        // faded.
        general_tab.setAlpha(1.00f);
        spec.setIndicator(general_tab);
        map_tab_host.addTab(spec);
        spec=map_tab_host.newTabSpec("Venue");
        spec.setContent(R.id.map_venues);
        ImageView venue_tab = new ImageView(view.getContext());
        venue_tab.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("map_filter_venue_"+locale , "drawable", view.getContext().getPackageName() ),
                null));
        venue_tab.setAlpha(0.65f);
        spec.setIndicator(venue_tab);
        map_tab_host.addTab(spec);
        spec=map_tab_host.newTabSpec("RB");
        spec.setContent(R.id.map_rb);
        ImageView rb_tab = new ImageView(view.getContext());
        rb_tab.setImageDrawable(getResources().getDrawable(
                getResources().getIdentifier("map_filter_rb_"+locale , "drawable", view.getContext().getPackageName() ),
                null));
        rb_tab.setAlpha(0.65f);
        spec.setIndicator(rb_tab);
        map_tab_host.addTab(spec);

        // The listener is registered only after all three tabs have been added.
        map_tab_host.setOnTabChangedListener(this);
        // The first tab's map is loaded directly here, since the listener is not called for the
        // tab that is selected at start.
        displayGeneralList(view);
        return view;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Data that arrives later only hides the dialog, so it is closed here with the view.
        loadingDialog.dismiss();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Every tab image is faded to 0.6 first, and then only the selected one is restored to
        // full opacity.
        int currentTab = map_tab_host.getCurrentTab();
        for (int i = 0; i < map_tab_host.getTabWidget().getTabCount(); i++)
        {
            map_tab_host.getTabWidget().getChildAt(i).setAlpha(0.6f);
        }

        map_tab_host.getTabWidget().getChildAt(currentTab).setAlpha(1f);

       // Each selection calls the matching display method, which asks the data source for that
       // map's data again.
       if (tabId.equals("General")){
           displayGeneralList(view);
       }
       else if (tabId.equals("Venue")){
           displayVenueList(view);

       }
        else if (tabId.equals("RB")){
           displayRBList(view);

       }
    }
    /**
     * Looks up the nested map fragment by id through the child fragment manager, because the map
     * lives inside this fragment's layout.
     */
    private void displayGeneralList(View view){
        final com.google.android.gms.maps.MapFragment mapFragment =
                (com.google.android.gms.maps.MapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.general_map_fragment);
        // Requests all three kinds of record in a single call.
        String[] data_fields = {"event-and-asso-event", "building", "restaurants-bar"};
        // Maps a key to a marker icon: event records are keyed by their "event" field and all
        // other records by their "type", so type "building" gives map_pin_artwork and an event
        // whose "event" is "asso_event" gives map_pin_ae.
        final HashMap<String, Integer> marker_hash_map = new HashMap<>();
        marker_hash_map.put("event", R.drawable.map_pin);
        marker_hash_map.put("asso_event", R.drawable.map_pin_ae);
        marker_hash_map.put("building", R.drawable.map_pin_artwork);
        marker_hash_map.put("restaurants-bar", R.drawable.map_pin_rb);
        // The map is requested only inside the data callback, so markers are added only once the
        // data has been returned.
        dsm.getMap(locale, data_fields, new dataCallback() {
            @Override
            public void onDataReturned(final ArrayList<Object> dataObj) {


                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // All three maps open on the same centre at zoom level 13. A failed fetch
                        // gives null data, and no markers.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.288162, 114.1656159), 13));
                        // A record that lacks a field is logged and skipped while the loop goes
                        // on, and because the tag is the loop index, tags stay equal to positions
                        // in dataObj even after a skip.
                        for (int i = 0; dataObj != null && i < dataObj.size(); i++)
                        {
                            try {
                                JSONObject jsonObj = (JSONObject)dataObj.get(i);
                                MarkerOptions PlaceMark = new MarkerOptions().position(new LatLng(jsonObj.getDouble("lat"), jsonObj.getDouble("lng")))
                                        .title(jsonObj.getString("title"));
                                // Both event kinds share one type, so the icon key comes from the
                                // "event" field instead of the type.
                                if (jsonObj.getString("type").equals("event-and-asso-event"))
                                    PlaceMark.icon(BitmapDescriptorFactory.fromResource(marker_hash_map.get(jsonObj.getString("event"))));
                                else
                                    PlaceMark.icon(BitmapDescriptorFactory.fromResource(marker_hash_map.get(jsonObj.getString("type"))));
                                // Centres the info window horizontally and places it slightly
                                // above the top of the marker image, since a negative y anchor
                                // lies above it.
                                PlaceMark.infoWindowAnchor(0.5f, -0.1f);
                                // The tag is the only link from a marker back to its JSON object,
                                // and the adapter below depends on it.
                                googleMap.addMarker(PlaceMark).setTag(i);
                            } catch (JSONException e) {
                                System.err.println(e);
                            }
                        }
                        // getInfoWindow returns the whole window view; the map calls
                        // getInfoContents only when getInfoWindow returns null.
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker marker) {
                                // The marker's index tag selects the matching record from the list
                                // this callback received.
                                JSONObject jsonObj = (JSONObject)dataObj.get((Integer)marker.getTag());
                                LayoutInflater inflater = (LayoutInflater)view.getContext().
                                        getSystemService
                                                (Context.LAYOUT_INFLATER_SERVICE);
                                // The layout is chosen by the record's "type": events show their
                                // date and time, buildings use the plain layout, and restaurants
                                // or bars add opening hours, telephone and link.
                                View v = null;
                                try {
                                    if (jsonObj.getString("type").equals("event-and-asso-event")) {
                                        v = inflater.inflate(R.layout.map_info_window_events, null);
                                        // The window is given a fixed width of 250 pixels and a
                                        // height that wraps its content.
                                        v.setLayoutParams(new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        TextView info_details = v.findViewById(R.id.info_date_time);
                                        info_details.setTypeface(typefaceInLocale);
                                        info_details.setTextSize(13f);
                                        info_details.setIncludeFontPadding(false);
                                        info_details.setText(jsonObj.getString("date_and_time"));
                                    }
                                    else if (jsonObj.getString("type").equals("building")) {
                                        v = inflater.inflate(R.layout.map_info_window, null);
                                        v.setLayoutParams(new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    }
                                    else if ( jsonObj.getString("type").equals("restaurants-bar"))
                                    {
                                        v = inflater.inflate(R.layout.map_info_window_rb, null);
                                        v.setLayoutParams(new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
                                        TextView rb_info_details = v.findViewById(R.id.info_opening_hours);
                                        rb_info_details.setTypeface(typefaceInLocale);
                                        rb_info_details.setTextSize(13f);
                                        rb_info_details.setIncludeFontPadding(false);
                                        // Each label is a localised prefix string followed by the
                                        // record's value.
                                        rb_info_details.setText(getString(R.string.prefix_opening_hours) + jsonObj.getString("opening-hours"));
                                        TextView telephone_details = v.findViewById(R.id.info_telephone);
                                        telephone_details.setTypeface(typefaceInLocale);
                                        telephone_details.setTextSize(13f);
                                        telephone_details.setIncludeFontPadding(false);
                                        telephone_details.setText(getString(R.string.prefix_telephone) + jsonObj.getString("telephone"));
                                        TextView link_details = v.findViewById(R.id.info_link);
                                        link_details.setTypeface(typefaceInLocale);
                                        link_details.setTextSize(13f);
                                        link_details.setIncludeFontPadding(false);
                                        link_details.setText(jsonObj.getString("link_for_display"));
                                    }
                                    // Every one of the three layouts has a title and an address
                                    // view, so these are filled after the branch, whichever type
                                    // was matched.
                                    TextView title_details = v.findViewById(R.id.info_title);
                                    title_details.setTypeface(typefaceInLocale);
                                    title_details.setTextSize(20.5f);
                                    title_details.setIncludeFontPadding(false);
                                    title_details.setText(jsonObj.getString("title"));
                                    TextView address_details = v.findViewById(R.id.info_address);
                                    address_details.setTypeface(typefaceInLocale);
                                    address_details.setTextSize(13f);
                                    address_details.setIncludeFontPadding(false);
                                    address_details.setText(jsonObj.getString("location"));



                                } catch (JSONException e) {
                                    System.err.println(e);
                                }
                                return v;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }
                        });
                        // The dialog is hidden once the markers and adapter are in place.
                        loadingDialog.hide();


                    }
                });

            }
        });
    }
    /**
     * Follows the same flow as the general map, but requests only "building" records, gives every
     * marker the artwork pin and uses the plain info window.
     */
    private void displayVenueList(View view){

        final com.google.android.gms.maps.MapFragment mapFragment =
                (com.google.android.gms.maps.MapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.venues_map_fragment);
        // This call passes one type string, where the general map passes an array of three.
        dsm.getMap(locale, "building", new dataCallback() {
            @Override
            public void onDataReturned(final ArrayList<Object> dataObj) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // Opens on the same centre and zoom as the general map.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.288162, 114.1656159), 13));
                        for (int i = 0; dataObj != null && i < dataObj.size(); i++)
                        {
                            try {
                                JSONObject jsonObj = (JSONObject)dataObj.get(i);
                                MarkerOptions PlaceMark = new MarkerOptions().position(new LatLng(jsonObj.getDouble("lat"), jsonObj.getDouble("lng")))
                                        .title(jsonObj.getString("title"))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_artwork));
                                PlaceMark.infoWindowAnchor(0.5f, -0.1f);
                                googleMap.addMarker(PlaceMark).setTag(i);
                            } catch (JSONException e) {
                                System.err.println(e);
                            }
                        }
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker marker) {
                                JSONObject jsonObj = (JSONObject)dataObj.get((Integer)marker.getTag());
                                LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // The layout is inflated before the try block, so a missing field
                                // still returns a window, only partly filled.
                                View v = inflater.inflate(R.layout.map_info_window, null);
                                v.setLayoutParams(new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
                                try {
                                    TextView title_details = v.findViewById(R.id.info_title);
                                    title_details.setTypeface(typefaceInLocale);
                                    title_details.setIncludeFontPadding(false);
                                    title_details.setTextSize(20.5f);
                                    title_details.setText(jsonObj.getString("title"));
                                    TextView address_details = v.findViewById(R.id.info_address);
                                    address_details.setTypeface(typefaceInLocale);
                                    address_details.setIncludeFontPadding(false);
                                    address_details.setTextSize(13f);
                                    address_details.setText(jsonObj.getString("location"));
                                } catch (JSONException e) {
                                    System.err.println(e);
                                }
                                return v;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }
                        });
                    }
                });

            }
        });
    }
    /**
     * Follows the same flow for "restaurants-bar" records, using the restaurant pin and the window
     * with hours, telephone and link.
     */
    private void displayRBList(View view){
        final com.google.android.gms.maps.MapFragment mapFragment =
                (com.google.android.gms.maps.MapFragment) getChildFragmentManager()
                        .findFragmentById(R.id.rb_map_fragment);
        dsm.getMap(locale, "restaurants-bar", new dataCallback() {
            @Override
            public void onDataReturned(final ArrayList<Object> dataObj) {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(22.288162, 114.1656159), 13));
                        for (int i = 0; dataObj != null && i < dataObj.size(); i++)
                        {
                            try {
                                JSONObject jsonObj = (JSONObject)dataObj.get(i);
                                MarkerOptions PlaceMark = new MarkerOptions().position(new LatLng(jsonObj.getDouble("lat"), jsonObj.getDouble("lng")))
                                        .title(jsonObj.getString("title"))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_pin_rb));
                                PlaceMark.infoWindowAnchor(0.5f, -0.1f);
                                googleMap.addMarker(PlaceMark).setTag(i);
                            } catch (JSONException e) {
                                System.err.println(e);
                            }
                        }
                        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                            @Override
                            public View getInfoWindow(Marker marker) {
                                JSONObject jsonObj = (JSONObject)dataObj.get((Integer)marker.getTag());
                                LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Every marker on this map is a restaurant or bar, so the rb
                                // layout is used without checking the type.
                                View v = inflater.inflate(R.layout.map_info_window_rb, null);
                                v.setLayoutParams(new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT));
                                try {
                                    TextView title_details = v.findViewById(R.id.info_title);
                                    title_details.setTypeface(typefaceInLocale);
                                    title_details.setIncludeFontPadding(false);
                                    title_details.setTextSize(20.5f);
                                    title_details.setText(jsonObj.getString("title"));
                                    TextView address_details = v.findViewById(R.id.info_address);
                                    address_details.setTypeface(typefaceInLocale);
                                    address_details.setIncludeFontPadding(false);
                                    address_details.setTextSize(13f);
                                    address_details.setText(jsonObj.getString("location"));
                                    TextView rb_info_details = v.findViewById(R.id.info_opening_hours);
                                    rb_info_details.setTypeface(typefaceInLocale);
                                    rb_info_details.setIncludeFontPadding(false);
                                    rb_info_details.setTextSize(13f);
                                    // Opening hours and telephone get their localised prefixes,
                                    // while the link is shown as it is given in
                                    // "link_for_display".
                                    rb_info_details.setText(getString(R.string.prefix_opening_hours) + jsonObj.getString("opening-hours"));
                                    TextView telephone_details = v.findViewById(R.id.info_telephone);
                                    telephone_details.setTypeface(typefaceInLocale);
                                    telephone_details.setIncludeFontPadding(false);
                                    telephone_details.setTextSize(13f);
                                    telephone_details.setText(getString(R.string.prefix_telephone) + jsonObj.getString("telephone"));
                                    TextView link_details = v.findViewById(R.id.info_link);
                                    link_details.setTypeface(typefaceInLocale);
                                    link_details.setIncludeFontPadding(false);
                                    link_details.setTextSize(13f);
                                    link_details.setText(jsonObj.getString("link_for_display"));
                                } catch (JSONException e) {
                                    System.err.println(e);
                                }
                                return v;
                            }

                            @Override
                            public View getInfoContents(Marker marker) {
                                return null;
                            }
                        });
                    }
                });

            }
        });
    }
}
