/*
 * Shows one station, loaded from the database by the id in the launching intent, and plays or
 * pauses it through the bound RadioService. Each time the service connects, onBackendConnected
 * either marks this station as already playing or hands it to the service and starts it.
 * playStation toggles between pausing and launching a PlayAction task. That task waits, then asks
 * the service to play while a cancellable loading dialog is shown. Radio state callbacks are
 * applied with runOnUiThread to update the button, dialogs and play/fail tracking. A shared
 * successful-play counter decides when an interstitial ad is shown, and the radio is muted while
 * the ad is open.
 */
package com.jalretor.app.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mosteknoloji.radiostreams.core.radio.IcyMetadata;
import com.mosteknoloji.radiostreams.core.radio.Radio;
import com.calteto.app.R;
import com.jalretor.app.callback.InitServiceRadioCallback;
import com.jalretor.app.database.DatabaseUtil;
import com.jalretor.app.service.RadioService;
import com.jalretor.app.util.Constants;
import com.jalretor.app.util.DialogUtils;
import com.jalretor.app.util.TrackingUtil;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.net.ProtocolException;
import java.net.URISyntaxException;

public class PlayerActivity extends BaseActivity implements View.OnClickListener,
        Radio.RadioChangeListener, InitServiceRadioCallback {
    public static final String EXTRA_STATION = "extra_station";
    /**
     * Station shown on this screen, loaded in onCreate; every later method dereferences it without
     * a null check, so the id must match a stored station.
     */
    private com.jalretor.app.model.Radio radio;
    /**
     * Local view of whether this screen's station is playing; it picks the play/stop icon and
     * which branch playStation takes next.
     */
    private boolean isPlaying = false;
    private ImageButton mPlayButton;
    private ImageButton mFavoriteAction;
    private ImageView mVolume;
    private SeekBar volumeSeekbar = null;
    private AudioManager audioManager = null;
    /**
     * Connecting dialog created by radioStateChanged, separate from the loading dialog owned by
     * PlayAction.
     */
    private ProgressDialog mDialog;
    private TextView status;
    /**
     * Station id from the intent extras, or -1 when the activity was started without extras.
     */
    private int radioid;
    /**
     * Checked before showing the connecting dialog so it is never shown on a finishing activity.
     */
    private final WeakReference<PlayerActivity> activityWeakRef = new WeakReference<PlayerActivity>(
            this);
    /**
     * Set when the user cancels a loading or connecting dialog; PlayAction and radioStateChanged
     * read it to skip or undo playback.
     */
    private volatile boolean cancelStation = false;
    /**
     * True while a PlayAction runs; it keeps radioStateChanged from opening a second, connecting
     * dialog over the loading one.
     */
    private boolean isLoading = false;
    /**
     * Whether the player was opened from the station list; decides which screen Back returns to.
     */
    private boolean from_list;
    /**
     * Reloaded after every close so another ad can be shown later.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Hardware volume keys then adjust the music stream, the same stream the seek bar
        // controls.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.radio_player_layout);

        // The title combines the list label with the country name read through
        // Constants.getMetadata.
        String metadata = Constants.RADIO_LIST + " " + Constants.getMetadata(Constants.RADIO_COUNTRY_NAME, this);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#3ab1a5")));
        ab.setTitle(Html.fromHtml("<font color='#ffffff'>" + metadata
                + "</font>"));
        Constants.setUpMenu(this);

        ImageView img = (ImageView) findViewById(R.id.menuPlayerImg);
        img.setImageResource(R.drawable.tabbar_reproduciendo_seleccionado);

        TextView txt = (TextView) findViewById(R.id.menuPlayerTxt);
        txt.setTextColor(Color.parseColor(Constants.MENU_TEXT_SELECTED_COLOR));

        Bundle bundle = this.getIntent().getExtras();
        radioid = -1;
        if (bundle != null) {
            radioid = bundle.getInt(Constants.RADIO_ID);
            from_list = bundle.getBoolean(Constants.FROM_RADIO_LIST);
        }

        radio = DatabaseUtil.getInstance().getRadio(radioid);

        mPlayButton = (ImageButton) findViewById(R.id.playBtn);
        mPlayButton.setOnClickListener(this);

        mFavoriteAction = (ImageButton) findViewById(R.id.playerRadioFavorite);
        mFavoriteAction.setOnClickListener(this);

        // initStation needs mFavoriteAction assigned above; initControls sets audioManager and
        // volumeSeekbar, which onKeyUp relies on.
        initStation();
        initControls();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

        // While the ad is open, the current radio is muted, or the last one when none is current.
        // On close, it is restored from the music stream's current volume and the next ad is
        // requested.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();

                if (mRadioService.getRadio() != null) {
                    mRadioService.getRadio().setVolume(0.0f);
                    mRadioService.getRadio().setVolume(0.0f);
                } else if (mRadioService.getLastRadio() != null) {
                    mRadioService.getLastRadio().setVolume(0.0f);
                    mRadioService.getLastRadio().setVolume(0.0f);
                }
            }

            @Override
            public void onAdClosed() {
                float vol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

                if (mRadioService.getRadio() != null) {
                    mRadioService.getRadio().setVolume(vol);
                    mRadioService.getRadio().setVolume(vol);
                } else if (mRadioService.getLastRadio() != null) {
                    mRadioService.getLastRadio().setVolume(vol);
                    mRadioService.getLastRadio().setVolume(vol);
                }
                requestNewInterstitial();
            }
        });

        // The first ad is loaded up front so it can be ready when the play counter reaches its
        // limit.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void initStation() {
        // The icon mirrors the stored flag here; onClick keeps icon and flag in step afterwards.
        if (radio.isFavorite())
            mFavoriteAction.setImageResource(R.drawable.icono_favoritos_activo);
        else
            mFavoriteAction.setImageResource(R.drawable.icono_favoritos);

        TextView radioName = (TextView) findViewById(R.id.playerRadioName);
        radioName.setText(radio.getName());

        TextView radioDialCountry = (TextView) findViewById(R.id.playerRadioDialCountry);
        // Subtitle, e.g. dial 99.1, type FM and region North give "99.1 FM, North".
        radioDialCountry.setText(radio.getDial() + " " + radio.getType() + ", " + radio.getRegionName());

        View stationItemLayoutShare = findViewById(R.id.playerRadioShare);
        stationItemLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showShareDialog(PlayerActivity.this, radio);
            }
        });

        // The logo URL is the image service base plus the station's image id plus the logo
        // extension; the same placeholder is used while loading and on failure.
        Picasso.with(this)
                .load(Constants.RADIO_IMAGE_SERVICE + radio.getImageId() + Constants.RADIO_IMAGE_LOGO_EXTENSION)
                .placeholder(R.drawable.radio_sin_logo)
                .error(R.drawable.radio_sin_logo)
                .into((ImageView) findViewById(R.id.playerRadioLogo));
    }

    private void initControls() {
        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.playerVolControl);
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The seek bar range equals the stream's own step count, so a progress value is a
            // stream volume index with no scaling.
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar
                    .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Every progress change, including ones set by onKeyUp, is written
                            // back with no flags, so no system volume panel appears.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bind to RadioService
        Intent intent = new Intent(this, RadioService.class);
        // Binds through the same mConnection as the base class; each completed bind runs
        // onServiceConnected and so onBackendConnected.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Returning to the screen after enough successful plays shows a loaded ad and resets the
        // shared counter; if the ad is not loaded yet, the counter keeps its value for the next
        // check.
        if (Constants.SUCCESFULL_PLAYS >= Constants.MAX_SUCCESFULL_PLAYS && mInterstitialAd.isLoaded()) {
            Constants.SUCCESFULL_PLAYS = 0;
            mInterstitialAd.show();
        }

        final ScrollView layout = (ScrollView) findViewById(R.id.scrollView);

        // The one-second delay lets layout finish before scrolling to the end.
        layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scroll to bottom
                layout.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 1000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    void onBackendConnected() {
        // Play state is re-derived on every connect rather than kept across binds.
        isPlaying = false;

        if (mRadioService.isPlaying()) {
            // Stations are matched by name: the same name only restores the stop icon, while a
            // different name pauses the service's station first.
            if (radio.getName().equals(mRadioService.getStation().getName())) {
                isPlaying = true;
                mPlayButton.setImageResource(R.drawable.icono_stop);
            } else {
                try {
                    mRadioService.pauseRadioState();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Because isPlaying was reset above, playStation takes its start branch and runs
                // PlayAction for the station just handed to the service.
                mRadioService.start(radio);
                playStation();
            }
        } else {
            mRadioService.start(radio);
            playStation();
        }
    }

    public void playStation() {

        // When playing, it shows the play icon and pauses through the service at once; otherwise
        // it shows the stop icon immediately and leaves the real start to PlayAction.
        if (isPlaying) {
            mPlayButton.setImageResource(R.drawable.icono_play);
            isPlaying = false;
            try {
                mRadioService.pauseRadioState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            isPlaying = true;
            mPlayButton.setImageResource(R.drawable.icono_stop);
            new PlayAction().execute();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // The favorite flag and icon are flipped together, then the station is persisted with
            // save.
            case R.id.playerRadioFavorite:
                ImageView imgView = (ImageView) view;
                if (radio.isFavorite()) {
                    imgView.setImageResource(R.drawable.icono_favoritos);

                    radio.setFavorite(false);
                } else {
                    imgView.setImageResource(R.drawable.icono_favoritos_activo);
                    radio.setFavorite(true);
                }

                radio.save();

                break;

            case R.id.playBtn:
                playStation();

                break;

        }
    }

    /**
     * One load attempt: show a cancellable loading dialog, wait in the background, and ask the
     * service to play unless cancelled. Then settle the button, dialogs, play counter and error
     * message on the UI thread.
     */
    private class PlayAction extends AsyncTask<String, Void, Boolean> {

        /**
         * One minute in milliseconds, after which the cancelling dialog is dismissed if still
         * shown.
         */
        private static final int CANCEL_TIMEOUT = 60000;
        ProgressDialog dialog = new ProgressDialog(PlayerActivity.this);
        ProgressDialog dialogCancel = new ProgressDialog(PlayerActivity.this);
        Handler dialogCancelHandler = new Handler();
        /**
         * Dismisses the cancelling dialog only if still showing; onPostExecute may already have
         * dismissed it on failure or cancel.
         */
        Runnable dialogCancelRunnable = new Runnable() {
            @Override
            public void run() {
                if (dialogCancel != null && dialogCancel.isShowing())
                    dialogCancel.dismiss();
            }
        };

        public PlayAction() {

        }

        @Override
        protected void onPreExecute() {
            isLoading = true;
            // Reset so a cancel from an earlier attempt cannot abort this one.
            cancelStation = false;

            dialogCancel.setMessage(getString(R.string.CANCELING));
            dialogCancel.setCancelable(false);

            dialog.setTitle(radio.getName());
            dialog.setMessage(getString(R.string.loading));
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);

            // Cancelling by touch outside or Back marks the attempt cancelled, shows the
            // cancelling dialog with its timeout and pauses the current radio. Errors, such as no
            // current radio, are only logged.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    cancelStation = true;
                    mPlayButton.setImageResource(R.drawable.icono_play);
                    dialogCancel.show();
                    dialogCancelHandler.postDelayed(dialogCancelRunnable, CANCEL_TIMEOUT);
                    isPlaying = false;
                    try {
                        mRadioService.getRadio().pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    // Back pauses the radio before calling cancel, which then also runs the cancel
                    // listener above. Returning true consumes every key, so only Back affects the
                    // dialog.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        cancelStation = true;
                        mPlayButton.setImageResource(R.drawable.icono_play);
                        isPlaying = false;
                        try {
                            mRadioService.getRadio().pause();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                    return true;
                }
            });

            dialog.show();
        }

        @Override
        protected Boolean doInBackground(String... params) {

            try {

                try {
                    // Three seconds give the user a window to cancel before playing; an interrupt
                    // only ends the wait early.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                }

                // A cancel during the wait skips playRadioState and reports failure.
                if (cancelStation)
                    return false;

                mRadioService.playRadioState();
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ProtocolException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean maybePlaying) {
            if (dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

            // A false result resets the button and dismisses the cancelling dialog at once instead
            // of waiting for its timeout.
            if (!maybePlaying) {
                mPlayButton.setImageResource(R.drawable.icono_play);
                isPlaying = false;
                if (dialogCancel != null)
                    dialogCancel.dismiss();
            }

            // A cancel that came after playRadioState already ran still pauses the current radio,
            // or the last one when none is current, and closes the cancelling dialog.
            if (cancelStation) {
                mPlayButton.setImageResource(R.drawable.icono_play);
                isPlaying = false;
                try {
                    if (mRadioService.getRadio() == null)
                        mRadioService.getLastRadio().pause();
                    else
                        mRadioService.getRadio().pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dialogCancel != null)
                    dialogCancel.dismiss();
            }

            // Only an attempt ending with isPlaying still true counts. E.g. with a limit of 3 and
            // the counter at 2, it becomes 3 here, and a loaded ad is shown at once with the
            // counter reset to 0.
            if (isPlaying) {
                Constants.SUCCESFULL_PLAYS++;

                if (Constants.SUCCESFULL_PLAYS >= Constants.MAX_SUCCESFULL_PLAYS && mInterstitialAd.isLoaded()) {
                    Constants.SUCCESFULL_PLAYS = 0;
                    mInterstitialAd.show();
                }
            } else if (!isPlaying && !cancelStation)
                DialogUtils.showAcceptDialog(getResources().getString(
                        R.string.RADIO_ERROR_MESSAGE), PlayerActivity.this);

            // Clearing isLoading lets radioStateChanged show its own connecting dialog again.
            isLoading = false;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent;

        // Back returns to the station list for this station's region when opened from it,
        // otherwise to favorites; finish keeps this activity off the stack.
        if (from_list) {
            intent = new Intent(this, RadioListActivity.class);
            intent.putExtra(Constants.REGION_ATTR, radio.getRegionName());
        } else {
            intent = new Intent(this, RadioFavListActivity.class);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_out_left, R.anim.slide_in_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DialogUtils.showMoreDialog(this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void radioMetadataChanged(final IcyMetadata metadata) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // After a hardware volume key, the seek bar is resynced to the new index, which triggers
        // onProgressChanged to write the same value back. The key is reported as handled.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int curVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            volumeSeekbar.setProgress(curVolume);
            result = true;
        } else
            result = super.onKeyUp(keyCode, event);
        return result;
    }

    @Override
    public void radioStateChanged(final Radio.RadioState state) {
        // Callbacks touch views and dialogs, so they are run on the UI thread.
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Any connecting dialog is closed first, whatever the new state.
                if (mDialog != null && mDialog.isShowing())
                    mDialog.dismiss();
                // While a cancel is pending, every state update pauses again, so a late connect or
                // play does not keep audio running.
                if (cancelStation) {
                    mPlayButton
                            .setImageResource(R.drawable.icono_play);
                    isPlaying = false;
                    try {
                        mRadioService.pauseRadioState();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                switch (state) {
                    case RADIO_STATE_CONNECTING:
                        // The connecting dialog is only shown for a live activity with no
                        // PlayAction dialog already up.
                        if (activityWeakRef.get() != null
                                && !activityWeakRef.get().isFinishing()
                                && !isLoading) {
                            mDialog = new ProgressDialog(PlayerActivity.this);
                            mDialog.setTitle(radio.getName());
                            mDialog.setMessage(getString(R.string.connecting));
                            mDialog.setIndeterminate(true);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.setCancelable(true);

                            // Cancelling here only marks the station cancelled and pauses; unlike
                            // PlayAction, it shows no cancelling dialog.
                            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialogInterface) {
                                    cancelStation = true;
                                    mPlayButton.setImageResource(R.drawable.icono_play);
                                    isPlaying = false;
                                    try {
                                        mRadioService.getRadio().pause();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            mDialog.show();
                        }
                        break;
                    case RADIO_STATE_BUFFERING:
                        if (activityWeakRef.get() != null
                                && !activityWeakRef.get().isFinishing()
                                && !isLoading) {
                        }
                        break;
                    case RADIO_STATE_PLAYING:
                        // Each arrival at the playing state records a play for the service's
                        // current station.
                        TrackingUtil.incrementTracking(mRadioService.getStation().getRadioId(), PlayerActivity.this);

                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        mPlayButton.setImageResource(R.drawable.icono_stop);
                        break;
                    case RADIO_STATE_STOPPED:
                        if (mDialog != null) {
                            mDialog.dismiss();
                        }
                        mPlayButton.setImageResource(R.drawable.icono_play);
                        break;
                    // On error, a failure is recorded for the service's station and playback is
                    // paused; exceptions, such as a missing station, are only logged.
                    case RADIO_STATE_ERROR:
                        mPlayButton.setImageResource(R.drawable.icono_play);
                        isPlaying = false;

                        if (mRadioService != null) {
                            try {
                                TrackingUtil.incrementFail(mRadioService.getStation().getRadioId(), PlayerActivity.this);

                                mRadioService.pauseRadioState();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        break;
                    default:
                        // Any other state falls back to the play icon.
                        mPlayButton.setImageResource(R.drawable.icono_play);
                }
            }
        });
    }

    @Override
    public void onInit(com.jalretor.app.model.Radio station) {

    }
}
