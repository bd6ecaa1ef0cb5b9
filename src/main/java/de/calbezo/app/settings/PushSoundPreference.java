/*
 * Keeps a custom notification sound behind a switch: turning it on without a saved sound file
 * opens the ringtone picker, and a click on the checked row reopens it. The hosting activity
 * passes activity results to handleRingtoneResult, which plays the chosen sound as a preview,
 * saves it under push_sound and stores a title for the summary. Turning the switch off deletes the
 * file and the stored title.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.AttributeSet;

import app.res.StringRes;

import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.RingtoneHelper;
import de.calbezo.core.ui.preference.SwitchPreference;

public class PushSoundPreference extends SwitchPreference {

    private MediaPlayer player;

    public PushSoundPreference(Context context) {
        super(context);
    }

    public PushSoundPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(21)
    public PushSoundPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PushSoundPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void showRingtonePicker() {
        RingtoneHelper.pickSound((Activity) getContext(), RingtoneManager.TYPE_NOTIFICATION);
    }

    private void checkSoundExists() {
        // Leaves the switch on only when a sound file already exists, so a failed or cancelled
        // first pick unchecks it.
        if (!PushManager.getSoundFile().exists()) {
            setChecked(false);
        }
    }

    public void handleRingtoneResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 89 are handled; any other request code is ignored.
        if (requestCode == 89) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The system ringtone picker returns the uri as an extra; other pickers return
                    // it as the intent's data.
                    boolean systemUri = data.hasExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    Uri soundUri = systemUri
                            ? data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)
                            : data.getData();

                    // MediaPlayer.create returns null when the sound cannot be opened, which is
                    // handled like an error.
                    player = MediaPlayer.create(getContext(), soundUri);

                    if (player != null) {
                        player.start();
                        RingtoneHelper.saveSound(soundUri, "push_sound", getContext(), systemUri);
                        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                        mediaMetadataRetriever.setDataSource(getContext(), soundUri);
                        String title = systemUri
                                ? RingtoneManager.getRingtone(getContext(), soundUri).getTitle(getContext())
                                : mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                        mediaMetadataRetriever.release();
                        // fall back to the last path segment of the uri
                        if (title == null)
                            title = soundUri.toString().replaceAll(".*?/", "").replaceAll(".*?%2F", "");
                        Preferences.putString(StringRes.key_push_sound_title, title);
                        setSummary(title);
                        Action.SETTINGS_PUSH_SOUND.track(title);
                    } else {
                        checkSoundExists();
                        ImageClickHelper.showToast(getContext(), StringRes.app_error_audio);
                    }
                } catch (Exception e) {
                    // Any failure, including the metadata lookup, shows an audio error and
                    // unchecks the switch if no sound file exists.
                    AppLog.error(e);
                    checkSoundExists();
                    ImageClickHelper.showToast(getContext(), StringRes.app_error_audio);
                }
            } else {
                checkSoundExists();
            }
        }
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        boolean checked = super.callChangeListener(newValue);

        // The picker opens only when the switch is being turned on and no sound file is saved yet;
        // with an existing file the old sound is kept.
        if (checked && newValue == Boolean.TRUE && !PushManager.getSoundFile().exists()) {
            showRingtonePicker();
        }

        return checked;
    }

    @Override
    protected void onClick() {
        if (isChecked()) {
            showRingtonePicker();
        } else {
            super.onClick();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        // Turning off deletes the saved sound file and its title; the summary is then set from the
        // stored title in both states.
        if (!checked) {
            setSummary(null);
            AppStorage.delete(PushManager.getSoundFile());
            Preferences.remove(StringRes.key_push_sound_title);
        }

        setSummary(Preferences.getString(StringRes.key_push_sound_title));
    }

    public void releasePlayer() {
        if (player != null) {
            player.stop();
            // Cleared so a repeated call does nothing.
            player.release();
            player = null;
        }
    }
}
