/*
 * Runs the push settings screen, keeping a Device object in step with the switches for push and
 * quiet hours. The device is first read from DeviceDao and then replaced by the one fetched from
 * the repository. Each change to a bound two-state or time preference is stored, applied to that
 * device and sent with registerDevice, while the saving flag refuses further changes until the
 * request ends. Depending on the Android version the screen offers either a link to the system
 * notification channel settings or its own vibration, sound and LED entries.
 */
package de.calbezo.app.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import app.res.StringRes;
import app.res.R;

import dagger.android.AndroidInjection;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarPreferenceActivity;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public class PushSettingsActivity extends ToolbarPreferenceActivity {

    public static final int REQUEST_CODE_PUSH_SETTINGS = 77;

    @Inject
    Repository repository;
    boolean saving;
    Device device;
    private PushSoundPreference soundPreference;
    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    protected int getTitleResId() {
        return StringRes.menu_push_settings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (soundPreference != null) {
            soundPreference.handleRingtoneResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate so the repository field is set before anything in
        // onCreate uses it.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        // The cached device is available at once; the fetched one replaces it on the main thread
        // when it arrives, and on error it is only logged and the cached one stays.
        device = DeviceDao.getDevice();

        disposables.add(repository.getDevice(DeviceDao.getDeviceId())
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(device -> this.device = device,
                        AppLog::error));

        bindChangeListener(StringRes.key_push, Action.SETTINGS_PUSH);

        PreferenceGroup push = (PreferenceGroup) findPreference("settings_push");
        // From API 26 sound, vibration and light belong to notification channels, so these entries
        // are removed and the channel settings entry is offered instead; it is disabled when
        // createDefaultChannel returns false.
        if (Build.VERSION.SDK_INT >= 26) {
            push.removePreference(getPreference(StringRes.key_push_vibration));
            push.removePreference(getPreference(StringRes.key_push_sound));
            push.removePreference(getPreference(StringRes.key_push_led));
            if (PushManager.createDefaultChannel(this)) {
                setPreferenceClickListener(StringRes.key_push_android_settings, preference -> {
                    Action.OPEN_ANDROID_CHANNEL_SETTINGS.track();
                    Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", getApplication().getPackageName());
                    intent.putExtra("android.provider.extra.CHANNEL_ID", "TMX_default");
                    startActivity(intent);
                    return true;
                });
            } else {
                getPreference(StringRes.key_push_android_settings).setEnabled(false);
            }
        } else {
            // Below API 26 the sound preference is kept so ringtone picker results and the preview
            // player can be passed to it.
            push.removePreference(getPreference(StringRes.key_push_android_settings));
            trackPreference(StringRes.key_push_vibration, Action.SETTINGS_PUSH_VIBRATION);
            // The cast requires the preference under key_push_sound to be declared as a
            // PushSoundPreference.
            soundPreference = (PushSoundPreference) getPreference(StringRes.key_push_sound);

            trackPreference(StringRes.key_push_sound, Action.SETTINGS_PUSH_SOUND);
            trackPreference(StringRes.key_push_led, Action.SETTINGS_PUSH_LED);
        }

        bindChangeListener(StringRes.key_push_sleep, Action.SETTINGS_PUSH_SLEEP);
        bindChangeListener(StringRes.key_push_sleep_from, Action.SETTINGS_PUSH_SLEEP_FROM);
        bindChangeListener(StringRes.key_push_sleep_till, Action.SETTINGS_PUSH_SLEEP_TILL);

        setPreferenceClickListener(StringRes.key_filter_categories, (Preference preference) -> {
            startActivity(createIntent(CategoryFilterActivity.class));
            return true;
        });

        setPreferenceClickListener(StringRes.key_push_tags, (Preference preference) -> {
            startActivity(createIntent(TagFilterActivity.class));
            return true;
        });

        setPreferenceClickListener(StringRes.key_push_filter, (Preference preference) -> {
            // The feed filter screen is requested 500 ms later, after this activity has finished
            // with RESULT_OK.
            new Handler().postDelayed(() ->
                    AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent()), 500);
            setResult(RESULT_OK);
            finish();
            return true;
        });
    }

    @Override
    public void onDestroy() {
        // Disposing cancels the device fetch and any pending registration so their callbacks do
        // not run on a destroyed activity.
        disposables.dispose();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops any sound preview when the screen leaves the foreground.
        if (soundPreference != null) {
            soundPreference.releasePlayer();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Action.OPEN_PUSH_SETTINGS.track();
    }

    @Override
    protected int getPreferenceXmlId() {
        return R.xml.push_settings;
    }

    /**
     * Attaches a listener that syncs the preference's value with the server; a key with no
     * preference on the screen is skipped.
     */
    private void bindChangeListener(int key, Action action) {
        Preference preference = getPreference(key);

        if (preference != null) {
            preference.setOnPreferenceChangeListener(new TrackingChangeListener(action) {

                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    // Without a device there is nothing to register, so the change is handled only
                    // by the inherited listener.
                    if (device == null)
                        return super.onPreferenceChange(preference, newValue);

                    // While a registration is running further changes are refused; returning false
                    // keeps the preference at its current value.
                    if (saving)
                        return false;

                    final Object oldValue;
                    // The old value is kept for rollback; only two-state and time preferences are
                    // synced, anything else goes to the inherited listener.
                    if (preference instanceof TwoStatePreference) {
                        oldValue = ((TwoStatePreference) preference).isChecked();
                    } else if (preference instanceof TimePreference) {
                        oldValue = ((TimePreference) preference).getTime();
                    } else
                        return super.onPreferenceChange(preference, newValue);

                    if (action == Action.SETTINGS_PUSH) {
                        device.setPushEnabled(newValue == Boolean.TRUE);
                    }
                    // The new value is stored before the registration, which sends the stored quiet
                    // hours; onError writes the old value back.
                    Preferences.put(key, newValue);

                    // enabling push without any active alert type switches on manual push
                    if (action == Action.SETTINGS_PUSH && newValue == Boolean.TRUE
                            && !device.isFeatureEnabled("manual_push_enabled", FeedTypes.isEnabledByDefault("manual_push_enabled"))
                            && !device.isFeatureEnabled("term_filter_enabled", FeedTypes.isEnabledByDefault("term_filter_enabled"))
                            && !device.isFeatureEnabled("keyword_filter_enabled", FeedTypes.isEnabledByDefault("keyword_filter_enabled")))
                        device.setFeatureEnabled("manual_push_enabled", true);

                    // Set before subscribing and cleared by doAfterTerminate on the main thread
                    // after success or error.
                    saving = true;

                    CompositeDisposable disposables = PushSettingsActivity.this.disposables;
                    io.reactivex.Single<Device> observable = repository.registerDevice(PushSettingsActivity.this.device)
                            .subscribeOn(Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doAfterTerminate(() -> saving = false);

                    io.reactivex.observers.DisposableSingleObserver<Device> callback = new io.reactivex.observers.DisposableSingleObserver<Device>() {
                        @Override
                        public void onSuccess(Device result) {
                            // The server's device replaces the edited one, and only now does the
                            // inherited listener run, so it sees a confirmed change.
                            device = result;
                            superOnPreferenceChange(preference, newValue);
                            AppEvent.UPDATE_DEVICE.postToActiveActivities(null, null);

                            if (action == Action.SETTINGS_PUSH)
                                Action.setUserProperty("notifications_enabled", result.isPushEnabled());
                            else if (action == Action.SETTINGS_PUSH_SLEEP)
                                Action.setUserProperty("notifications_dnd", result.isSleepEnabled());
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the in-place edits are discarded by reloading the stored
                            // device. The old value is set back on the preference, which shows
                            // and stores it as a boolean or a string, depending on its type.
                            device = DeviceDao.getDevice();
                            if (preference instanceof TwoStatePreference)
                                ((TwoStatePreference) preference).setChecked(oldValue == Boolean.TRUE);
                            else
                                ((TimePreference) preference).setTime(oldValue.toString());
                        }
                    };
                    // Adding the observer to the composite lets onDestroy cancel a request that is
                    // still running.
                    observable.subscribeWith(callback);
                    disposables.add(callback);

                    // Returning true lets Android store the new value right away; onError undoes
                    // it if the request fails.
                    return true;
                }

                // Inside the anonymous observer, super refers to the observer's own superclass, so
                // this helper gives it access to the listener's inherited onPreferenceChange.
                final void superOnPreferenceChange(Preference preference, Object newValue) {
                    super.onPreferenceChange(preference, newValue);
                }
            });
        }
    }
}
