/*
 * Splash screen that plays the intro video, looped and scaled to cover the screen, fades out a
 * mask image, and on the enter button starts HomeActivity and finishes itself. While resumed, it
 * runs in immersive full screen and watches internet connectivity. Losing the connection shows a
 * non-cancelable alert whose button closes the app. Monitoring is disposed on pause.
 * attachBaseContext wraps the context in the stored locale before the activity is created and
 * passes that language to FCMService.
 */
package icgx.asia.lumiereshk_android_v1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{


    private Button enterButton;
    private Typeface typefaceInLocale;
    private Typeface boldTypefaceInLocale;

	private VideoView vv;

	private Disposable disposable;
	private Consumer<Boolean> consumer;
	private Scheduler scheduler;
	private View mDecorView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starting from null lets setupReachabilityMonitoring subscribe on the first onResume.
        disposable = null;
        this.setContentView(R.layout.activity_main);

        typefaceInLocale = Typeface.createFromAsset(getAssets(), getString(R.string.font));
        
        boldTypefaceInLocale = Typeface.createFromAsset(getAssets(), getString(R.string.boldfont));

		vv = findViewById(R.id.videoView);

		vv.setVideoPath("android.resource://" + getPackageName() + "/" + R.raw.lumieres_intro);
		vv.start();

        RelativeLayout relContainer = findViewById(R.id.activity_main);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Scale the container to cover the screen while keeping the 1080x1920 video aspect ratio
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) relContainer.getLayoutParams();
        // Video aspect 0.5625. A screen with a larger width/height ratio is fitted by width, and a
        // narrower one by height, so the container always covers the screen.
        float vid = (float) 1080 / 1920;
        int width = -1;
        int height = -1;

        // Example: 1440x2160 gives 0.667 > 0.5625, so width is 1441 and height is 1920*1440/1080+1
        // = 2561.
        if (vid < (float) size.x / size.y){
			width = size.x+1;
			// Multiplies before the integer division, so only the final result is truncated.
			height = 1920 * size.x/1080 +1;
            lp.width = width;
			lp.height = height;
            relContainer.setX(0f);
            relContainer.setY(0f);
         } else {
			// Example: 1080x2340 gives 0.4615, so height is 2341 and width is 2527200/1920 = 1316
			// (truncated) + 1 = 1317.
			height = size.y+1;
			width = 1080 * size.y/1920 + 1;
            lp.width = width;
            lp.height = height;
            relContainer.setX(0f);
            relContainer.setY(0f);
        }
		relContainer.setLayoutParams(lp);

		// When the player is ready it restarts playback and loops it.
		vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){

			@Override
			public void onPrepared(MediaPlayer mp){
				vv.start();
				mp.setLooping(true);
			}

		});

        enterButton = this.findViewById(R.id.button);
        enterButton.setTypeface(typefaceInLocale);
        enterButton.setOnClickListener(this);


        final ImageView iv = findViewById(R.id.alphaMaskView);
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        // The mask stays opaque for 2.5 s and then fades over 0.5 s. fillAfter keeps it
        // transparent afterwards.
        alpha.setStartOffset(2500);
        alpha.setDuration(500);
        alpha.setFillAfter(true);

        iv.startAnimation(alpha);

	}

    @Override
    public void onClick(View v) {
        if (v.equals(enterButton)){
            Intent i = new Intent(this, HomeActivity.class);
            startActivity(i);

            this.setContentView(R.layout.activity_home);

            MainActivity.this.finish();
        }
    }

    private void setupReachabilityMonitoring(){
		consumer = new Consumer<Boolean>() {
			@Override
			public void accept(final Boolean isConnected) throws Exception {
				if (!isConnected) {
					AlertDialog.Builder builder;
					// Uses the Material alert theme on API 21 and above, and the default dialog
					// theme below that.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder = new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_Material_Dialog_Alert);
					} else {
						builder = new AlertDialog.Builder(MainActivity.this);
					}
					builder.setTitle(R.string.save_to_gallery)
							.setCancelable(false)
							.setMessage(getString(R.string.unreachable))
							.setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									MainActivity.this.finish();
									MainActivity.this.moveTaskToBack(true);
								}
							})
							.show();
				}
			}
		};
		scheduler = Schedulers.io();

		// The guard prevents a second subscription while one is already active.
		if (disposable == null) {
			// Connectivity is checked on the io scheduler, and results arrive on the main thread,
			// where the dialog can be shown.
			disposable = ReactiveNetwork.observeInternetConnectivity()
					.subscribeOn(scheduler)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(consumer);
		}
	}

	private void destroyReachabilityMonitoring() {
		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
		// Reset to null so the next onResume subscribes again.
		disposable = null;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flags are reapplied on every resume because the system can clear them while the
		// activity is in the background.
		this.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_IMMERSIVE
						| View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);

		setupReachabilityMonitoring();
	}

	@Override
	protected void onPause() {
		super.onPause();
		destroyReachabilityMonitoring();
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		SharedPreferences prefs = newBase.getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE);
		String lang = prefs.getString("locale", "");

		System.out.println("LC:to " + lang);

		// An empty stored locale falls back to English for resources.
		if (lang.isEmpty()) {
			super.attachBaseContext(LocalContextWrapper.wrap(newBase, new Locale("en")));
		} else {
			super.attachBaseContext(LocalContextWrapper.wrap(newBase, new Locale(lang)));
		}
		// FCMService receives the raw stored value, which may be empty.
		FCMService.changeLanguage(lang);
	}

}
