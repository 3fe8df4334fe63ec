/*
 * Hosts every screen of the app in one container, content_home, and swaps fragments into it from a
 * side drawer list, four social buttons and the back key. onCreate builds the toolbar, the drawer
 * and the localized menu, then loads HomeFragment as the first screen without a back-stack entry.
 * Drawer and web-page navigations drop the back-stack entries tagged "home" before pushing a new
 * one. They then run the pending transactions at once and close the drawer. Internet reachability
 * is watched only between onResume and onPause, and an outage shows a dialog that closes the app.
 * The chosen language is saved in shared preferences and applied in attachBaseContext on each
 * recreate.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/*
Homepage for the application, provide navigation to the 1st level of the navigation. The whole
application is built onto this activity with different fragments as its children.
 */

public class HomeActivity extends AppCompatActivity
        implements AdapterView.OnItemClickListener, Observer {

    private Toolbar toolbar;
    private DrawerLayout drawer;
    private Typeface typefaceInLocale;  //Font used in all labels
    /**
     * Labels in the current locale. onItemClick compares the tapped label with these same strings,
     * so the order here sets only the drawer order, not which screen a label opens.
     */
    private String[] menuLabels;

    //Network reachability monitoring, RxJava
    private Consumer<Boolean> consumer;  //for receiving reachability event
    /**
     * Non-null only while a subscription is live. setupReachabilityMonitoring checks it to avoid
     * subscribing twice, and destroyReachabilityMonitoring sets it back to null.
     */
    private Disposable disposable = null;
    private Scheduler scheduler;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        //Set title
        typefaceInLocale = Typeface.createFromAsset(this.getAssets(), getString(R.string.font));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setElevation(0);
        setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(getDrawable(R.drawable.ic_language));
        centerToolbarTitle(toolbar);
        // Relies on the toolbar's first child being the title label; if that child is of any other
        // type, the cast throws.
        AppCompatTextView titleLabel = (AppCompatTextView) toolbar.getChildAt(0);
        titleLabel.setTypeface(typefaceInLocale);

        //Set menu function
        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toggle icon match whether the drawer is currently open.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        // setPadding takes pixels, not dp, so the visible gap depends on screen density.
        navigationView.setPadding(0, 32, 0, 0);

        MenuListView menuList = findViewById(R.id.lst_menu_items);
        menuLabels = new String[]{getString(R.string.home), getString(R.string.inbox), getString(R.string.about), getString(R.string.artwork),
                getString(R.string.building), getString(R.string.event), getString(R.string.camera), getString(R.string.map),
                getString(R.string.news), getString(R.string.privacy_policy), getString(R.string.contact_us)};
        // The base adapter inflates or reuses the row and sets its text. The override then applies
        // the locale font and an 18sp size to every row, including recycled ones.
        ArrayAdapter menuListAdapter = new ArrayAdapter<String>(this, R.layout.menu_row_layout, R.id.row_title, menuLabels) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewGroup v = (ViewGroup) super.getView(position, convertView, parent);
                TextView row_title = v.findViewById(R.id.row_title);
                row_title.setTypeface(typefaceInLocale);
                row_title.setTextSize(18);
                return v;
            }
        };
        menuList.setAdapter(menuListAdapter);
        menuList.setOnItemClickListener(this);

        //Initialize Facebook button
        ImageButton fbButton = findViewById(R.id.fb_button);
        fbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getPackageInfo throws NameNotFoundException when the app is not installed,
                    // which sends control to the catch and opens the web page instead. A missing
                    // handler for the app link would also throw and land there.
                    getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000000"));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
                    startActivity(browserIntent);
                }
            }
        });

        //Initialize Instagram button
        ImageButton igButton = findViewById(R.id.ig_button);
        igButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse("http://instagram.com/_u/examplepage");
                    Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
                    // setPackage limits the intent to that one app. If it is absent, startActivity
                    // throws ActivityNotFoundException and the catch opens the same page in a
                    // browser.
                    likeIng.setPackage("com.instagram.android");
                    startActivity(likeIng);
                } catch (Exception e) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/examplepage"));
                    startActivity(browserIntent);
                }
            }
        });

        ImageButton wbButton = findViewById(R.id.wb_button);
        wbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page path comes from a localized string, so each language can open its own
                // page; "?view=app" is appended to the site URL.
                String locatedUrl = getString(R.string.weibo_url);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();   //init fragment transaction
                WebViewFragment wf = WebViewFragment.newInstance("https://www.event-site.example/" + locatedUrl + "?view=app", getString(R.string.weibo_title));
                ft.setCustomAnimations(R.animator.slide_in_anim, R.animator.slide_out_anim, R.animator.reverse_slide_in_anim, R.animator.reverse_slide_out_anim);
                ft.replace(R.id.content_home, wf);
                // The pop is queued before the commit, and executePendingTransactions below runs
                // both in that order. The old entries tagged "home" are removed first, and then
                // this new one is pushed.
                fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.addToBackStack("home");
                ft.commit();
                fm.executePendingTransactions();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
            }
        });

        // Same flow as the button above, with the page path and title taken from the other pair of
        // strings.
        ImageButton wcButton = findViewById(R.id.wc_button);
        wcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String locatedUrl = getString(R.string.wechat_url);
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();   //init fragment transaction
                WebViewFragment wf = WebViewFragment.newInstance("https://www.event-site.example/" + locatedUrl + "?view=app", getString(R.string.wechat_title));
                ft.setCustomAnimations(R.animator.slide_in_anim, R.animator.slide_out_anim, R.animator.reverse_slide_in_anim, R.animator.reverse_slide_out_anim);
                ft.replace(R.id.content_home, wf);
                fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.addToBackStack("home");
                ft.commit();
                fm.executePendingTransactions();
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
            }
        });

        //Default to home page
        Fragment hf = HomeFragment.newInstance();
        // Added without a back-stack entry, so pressing back on this first screen reaches
        // finishAndRemoveTask in onBackPressed. This also runs on every recreate, such as after a
        // language change, which returns the user to this screen.
        getFragmentManager().beginTransaction().replace(R.id.content_home, hf).commit();
    }

    /**
     * Runs the connectivity checks on the io scheduler and delivers results on the main thread, so
     * the consumer can build and show a dialog directly. Only a false value acts; true is ignored.
     * The dialog cannot be cancelled, and its single button finishes the activity and moves the
     * task to the back.
     */
    private void setupReachabilityMonitoring() {
        consumer = new Consumer<Boolean>() {
            @Override
            public void accept(final Boolean isConnectedToInternet) throws Exception {
                if (!isConnectedToInternet) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(
                                HomeActivity.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(HomeActivity.this);
                    }
                    builder.setTitle(R.string.error)
                            .setCancelable(false)
                            .setMessage(getString(R.string.unreachable))
                            .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HomeActivity.this.finish();
                                    moveTaskToBack(true);
                                }
                            });
                    // A result can arrive while the activity is closing, and showing a dialog on a
                    // finished or destroyed window throws, so the dialog is skipped then.
                    if (!isFinishing() && !isDestroyed()) {
                        builder.show();
                    }
                }
            }
        };
        scheduler = Schedulers.io();
        // Prevents a second live subscription if this runs again while one already exists.
        if (disposable == null) {
            disposable = ReactiveNetwork
                    .observeInternetConnectivity()
                    .subscribeOn(scheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(consumer);
        }
    }

    /**
     * Called from onPause. Resetting the field to null lets the next onResume subscribe again.
     */
    private void destroyReachabilityMonitoring() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    /**
     * Finds the toolbar child that displays the current title text and stretches it across the
     * toolbar with horizontally centred text. If no child shows that text, the toolbar is left as
     * it is. The right margin of 60 is in pixels.
     */
    public static void centerToolbarTitle(@NonNull final Toolbar toolbar) {
        final CharSequence title = toolbar.getTitle();
        final ArrayList<View> outViews = new ArrayList<>(1);
        toolbar.findViewsWithText(outViews, title, View.FIND_VIEWS_WITH_TEXT);
        if (!outViews.isEmpty()) {
            final TextView titleTextView = (TextView) outViews.get(0);
            titleTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            // The cast needs the toolbar's own layout params, which the title view has as a direct
            // child of the toolbar.
            Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) titleTextView.getLayoutParams();
            layoutParams.width = Toolbar.LayoutParams.MATCH_PARENT;
            layoutParams.setMargins(0, 0, 60, 0);
            toolbar.requestLayout();
        }
    }

    /**
     * Chooses the screen by comparing the tapped label with each localized string rather than by
     * position. One transaction carries the slide animations for every branch. The commit,
     * executePendingTransactions and drawer close run after the chain on every tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_anim, R.animator.slide_out_anim, R.animator.reverse_slide_in_anim, R.animator.reverse_slide_out_anim);

        // Home removes the tagged entries but pushes none, so pressing back after this leaves the
        // app.
        if(menuLabels[position].equals(getString(R.string.home))){        //Home
            Fragment ef = HomeFragment.newInstance();
            ft.replace(R.id.content_home, ef);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if(menuLabels[position].equals(getString(R.string.about))) {       //About
            Fragment ef = AboutFragment.newInstance();
            ft.replace(R.id.content_home, ef);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if(menuLabels[position].equals(getString(R.string.event))){        //Event
            Fragment ef = EventFragment.newInstance();
            ft.replace(R.id.content_home,ef);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if(menuLabels[position].equals(getString(R.string.building))){        //Building
            Fragment af = AssetsFragment.newInstance("building");
            ft.replace(R.id.content_home, af);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if(menuLabels[position].equals(getString(R.string.artwork))) {     //Artwork
            Fragment af = AssetsFragment.newInstance("artwork");
            ft.replace(R.id.content_home, af);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if(menuLabels[position].equals(getString(R.string.inbox))) {
            Fragment imf = new InboxFragment();
            ft.replace(R.id.content_home, imf);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if(menuLabels[position].equals(getString(R.string.camera))){       //Camera
            // Only devices that report at least one camera open the camera screen. Otherwise an
            // alert is shown whose OK button only dismisses it, and no fragment is added to this
            // transaction.
            if(Camera.getNumberOfCameras() > 0){
                Fragment f = CameraIntroFragment.newInstance();
                ft.replace(R.id.content_home, f);
                fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.addToBackStack("home");
            } else {
                AlertDialog.Builder dialogBuilder;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    dialogBuilder = new AlertDialog.Builder(view.getContext(), android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    dialogBuilder = new AlertDialog.Builder(view.getContext());
                }
                dialogBuilder.setTitle(R.string.save_to_gallery)
                        .setMessage(getString(R.string.camera_not_available))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
        } else if(menuLabels[position].equals(getString(R.string.map))){       //Map
            Fragment mf = MapFragment.newInstance();
            ft.replace(R.id.content_home, mf);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if ((menuLabels[position].equals(getString(R.string.news)))) {
            String locatedUrl = getString(R.string.press_url);
            Fragment wf = WebViewFragment.newInstance("https://www.event-site.example/" + locatedUrl + "?view=app", getString(R.string.news));
            ft.replace(R.id.content_home, wf);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if ((menuLabels[position].equals(getString(R.string.privacy_policy)))) {
            String locatedUrl = getString(R.string.privacy_policy_url);
            Fragment wf = WebViewFragment.newInstance("https://www.event-site.example/" + locatedUrl + "?view=app", getString(R.string.privacy_policy));
            ft.replace(R.id.content_home, wf);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        } else if ((menuLabels[position].equals(getString(R.string.contact_us)))){
            String locatedUrl = getString(R.string.contact_us_url);
            Fragment wf = WebViewFragment.newInstance("https://www.event-site.example/" + locatedUrl + "?view=app", getString(R.string.contact_us));
            ft.replace(R.id.content_home, wf);
            fm.popBackStack("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            ft.addToBackStack("home");
        }

        ft.commit();
        // Runs the queued pop and this transaction right away, so the back stack is settled before
        // the next tap or back press.
        fm.executePendingTransactions();
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
    }

    /**
     * An open drawer is closed first. Otherwise pending transactions are run so the entry count is
     * current, and one entry is popped if any exist. With none left, the task is finished and
     * removed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            FragmentManager fm = getFragmentManager();
            fm.executePendingTransactions();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finishAndRemoveTask();
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        setTitle(R.string.title_activity_home);
        // Monitoring starts on every resume and stops in onPause, so no checks run while the
        // activity is in the background.
        setupReachabilityMonitoring();
    }

    @Override
    protected void onPause() {
        super.onPause();

        destroyReachabilityMonitoring();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home, menu);
        // Returning true shows the language menu inflated into the toolbar overflow.
        return true;
    }

    /**
     * Every item ends in recreate, which rebuilds the activity through attachBaseContext and
     * onCreate with the saved locale. commit() writes synchronously before recreate runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // POP_BACK_STACK_INCLUSIVE pops the named entry itself too, so recreate starts on the home
        // screen with an empty back stack. It runs immediately, before recreate.
        getFragmentManager().popBackStackImmediate("home", FragmentManager.POP_BACK_STACK_INCLUSIVE);

        //Update languages preferences
        SharedPreferences languagePrefs = getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
        SharedPreferences.Editor languageEditor = languagePrefs.edit();

        // Menu ids map to stored codes: language_en to "en", language_zht to "zh" and language_zhs
        // to "za". An id that matches none leaves the preference unchanged, but the activity is
        // still recreated.
        if (id == R.id.language_en) {
            languageEditor.putString("locale", "en");
            languageEditor.commit();
        } else if (id == R.id.language_zht) {
            languageEditor.putString("locale", "zh");
            languageEditor.commit();
        } else if (id == R.id.language_zhs) {
            languageEditor.putString("locale", "za");
            languageEditor.commit();
        }

        recreate();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs before onCreate, including after each recreate. It reads the stored code, falls back to
     * English when none is saved, and wraps the base context so resources resolve in that locale.
     * FCMService.changeLanguage receives the stored value as it is, not the English fallback.
     */
    protected void attachBaseContext(Context base) {
        SharedPreferences settings = base.getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
        String lang = settings.getString("locale", "");
        System.out.println("LC:to " + lang);
        if (lang.isEmpty()) {
            super.attachBaseContext(LocalContextWrapper.wrap(base, new Locale("en")));
        } else {
            super.attachBaseContext(LocalContextWrapper.wrap(base, new Locale(lang)));
        }
        FCMService.changeLanguage(lang);
    }

    /**
     * Public so fragments can set the toolbar title through their host activity.
     */
    public void setActionBarTitle(String tag){
        setTitle(tag);
    }

    /**
     * The Observer callback only writes its argument to standard error.
     */
    @Override
    public void update(Observable observable, Object o) {
        System.err.println("Observer update " + o);
    }
}
