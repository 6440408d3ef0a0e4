/*
 * Shows and edits the user's settings: avatar and login name, four notification checkboxes, a
 * history-retention dropdown, search filters for distance, gender and age range, and a logout
 * button. onCreateView inflates the layout, binds the views, then fills them from the stored login
 * response, the localized strings and SharedPreffs. Every control writes its change back as soon
 * as it happens, so there is no separate save step: checkboxes and history go through preferences,
 * and search filters go through SharedPreffs. The sound checkbox also updates the mute state of
 * the system audio stream.
 */
package lt.alberel.messenger.fragment;

import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.selvevik.pxm.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lt.alberel.messenger.model.LoginResponse;
import lt.alberel.messenger.model.StringArray;
import lt.alberel.messenger.model.User;
import lt.alberel.messenger.utils.Callbacks;
import lt.alberel.messenger.utils.Constants;
import lt.alberel.messenger.utils.Logger;
import lt.alberel.messenger.utils.RangeSeekBar;
import lt.alberel.messenger.utils.SharedPreffs;
import lt.alberel.messenger.utils.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import lt.alberel.messenger.widget.DropDownView;

/**
 * Implementing the checkbox listener lets one onCheckedChanged serve all four boxes, dispatching
 * on the view id.
 */
public class SettingsFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Views
     **/
    @InjectView(R.id.ivAvatar_SettingsFragment)  ImageView ivAvatar;
    @InjectView(R.id.tvName_SettingsFragment)    TextView tvName;
    @InjectView(R.id.tvNotifications_SettingsFragment)  TextView tvNotifications;
    @InjectView(R.id.cbNotifications_SettingsFragment)  CheckBox cbNotifications;
    @InjectView(R.id.tvSound_SettingsFragment)   TextView tvSound;
    @InjectView(R.id.cbSound_SettingsFragment)   CheckBox cbSound;
    @InjectView(R.id.tvVibrate_SettingsFragment) TextView tvVibrate;
    @InjectView(R.id.cbVibrate_SettingsFragment) CheckBox cbVibrate;
    @InjectView(R.id.tvLights_SettingsFragment)  TextView tvLights;
    @InjectView(R.id.cbLights_SettingsFragment)  CheckBox cbLights;
    @InjectView(R.id.ddvHistory_SettingsFragment)        DropDownView ddvHistory;
    @InjectView(R.id.btnLogout_SettingsFragment) Button  btnLogout;
    @InjectView(R.id.seekBarDistance) SeekBar distanceBar;
    @InjectView(R.id.rangeSeekbar)    RangeSeekBar rangeSeekBar;
    @InjectView(R.id.age_range)       TextView ageRange;
    @InjectView(R.id.selectedGender)  TextView selectedGender;
    @InjectView(R.id.selectedDistance) TextView selectedDistance;


    /**
     * Taken from the stored login response in initializeUI; if that fails it stays null, and only
     * loadAvatar reads it.
     */
    private User mCurrentUser;

    // Empty constructor required for fragment subclasses
    public SettingsFragment() {

    }

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static SettingsFragment newInstance() {
        SettingsFragment f = new SettingsFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binding must come before the three setup calls, because each of them dereferences injected
     * fields.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.inject(this, view);
        initializeUI();
        initializeStrings();
        searchInitialize();
        return view;
    }

    private void searchInitialize() {
        // The stored distance is the raw seek bar progress, not kilometres.
        int fromPreference = SharedPreffs.loadDistance(getActivity());
        String gender = SharedPreffs.loadGender(getActivity());
        // Progress runs 0 to 295 and is shown plus 5, so the bar spans 5 to 300 km; a stored 45
        // shows "50 km".
        distanceBar.setMax(295);
        distanceBar.setProgress(fromPreference);
        selectedGender.setText(gender + " >");
        selectedDistance.setText((fromPreference+5) + " km");
        // The listener is attached after setProgress, so the loaded value is not immediately
        // written back.
        distanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change writes the raw progress back, keeping the same 5 km offset on load
                // and save.
                selectedDistance.setText((progress+5) + " km");
                SharedPreffs.saveDistance(getActivity(), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        selectedGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the cycle Women, Man, Couple, All, then Women again, by
                // substring match on the visible text. "Women" is tested first, and any text
                // matching none of the three, such as "All >", moves to Women.
                if(selectedGender.getText().toString().contains("Women")){
                    selectedGender.setText("Man >");
                    SharedPreffs.saveGender(getActivity(),"Man");
                }else
                if(selectedGender.getText().toString().contains("Man")){
                    selectedGender.setText("Couple >");
                    SharedPreffs.saveGender(getActivity(),"Couple");
                }else
                if(selectedGender.getText().toString().contains("Couple")){
                    selectedGender.setText("All >");
                    SharedPreffs.saveGender(getActivity(),"All");
                }else{
                    selectedGender.setText("Women >");
                    SharedPreffs.saveGender(getActivity(),"Women");
                }
            }
        });
        // Bar values are offsets from 18, so 0 to 62 covers ages 18 to 80. Stored ages are shifted
        // down by 18 for the start thumbs, so a stored minimum of 25 starts at 7.
        rangeSeekBar.setMinValue(0);
        rangeSeekBar.setMaxValue(62);
        rangeSeekBar.setMinStartValue(SharedPreffs.loadMinAge(getActivity()) - 18);
        rangeSeekBar.setMaxStartValue(SharedPreffs.loadMaxAge(getActivity()) - 18);

        rangeSeekBar.apply();

        rangeSeekBar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                Logger.e("min value: " + minValue.toString());
                Logger.e("max_value: " + maxValue.toString());
                // Seek bar values are offsets from the minimum age of 18
                ageRange.setText((minValue.intValue()+18) + " - " + (maxValue.intValue()+18));

                // Ages are stored unshifted, reversing the subtraction above; a bar range of 7 to
                // 22 saves 25 and 40.
                SharedPreffs.saveMinAge(getActivity(),minValue.intValue()+18);
                SharedPreffs.saveMaxAge(getActivity(),maxValue.intValue()+18);
            }
        });
    }



    /**
     * Any exception is swallowed, and steps after the failing one are skipped. With no stored
     * login response, the log line already throws, so the avatar, name, checkboxes and history
     * dropdown are all left unset.
     */
    private void initializeUI() {
        try {
            LoginResponse loginResponse = preferences.getObject("last_login_response", LoginResponse.class);
            Log.e("TT", "response: " + loginResponse.getUser());
            // Must be set before loadAvatar, which reads it.
            mCurrentUser = loginResponse.getUser();
            loadAvatar();
            loadCheckboxes();
            initializeHistoryList();
        } catch (Exception e) {
        }
    }

    private void loadAvatar() {
        String avatarFileName = mCurrentUser.getPicture();
        Log.e("avatarFileName", "avatar :" + avatarFileName);
        // A null or empty file name shows the bundled default; otherwise a local copy is preferred
        // over a download.
        if (avatarFileName != null && !avatarFileName.isEmpty()) {
            // First, check if avatar was downloaded from server

            File avatarFile = new File(getActivity().getFilesDir(), avatarFileName);
            if (avatarFile.exists()) // Local avatar exists. Show it right away
            {
                Picasso.with(getActivity()).load(avatarFile).into(ivAvatar);
            } else // Avatar is not available. Download it from remote location
            {

                // The remote URL is the stored base prefix, then "ltbn/", then the file name.
                String avatarUrl = preferences.getString("photo_filename_base_prefix_key", "") + "ltbn/" + avatarFileName;
                Log.e("PazintusLogger"," SettingsFragment: " + avatarUrl);
                Picasso.with(getActivity())
                        .load(avatarUrl)
                        .into(ivAvatar);

            }
        } else { // Avatar filename does not exists. load default image
            ivAvatar.setImageResource(R.drawable.ic_no_avatar);
        }
        // The login name is set on every path, after the avatar choice.
        tvName.setText(mCurrentUser.getLogin());
    }

    /**
     * Labels come from the localized strings object. An exception at one label leaves it and every
     * later label with its layout text.
     */
    private void initializeStrings() {
        try
        {
            tvNotifications.setText(strings.getSettingNotifications());
            tvSound.setText(strings.getSettingSound());
            tvVibrate.setText(strings.getSettingVibrate());
            tvLights.setText(strings.getSettingLights());
            btnLogout.setText(strings.getSettingLogout());
        }
        catch (Exception e)
        {

        }

    }

    /**
     * When nothing is stored, notifications, sound and lights default on and vibrate defaults off.
     */
    private void loadCheckboxes() {
        boolean isNotificationsChecked = preferences.getBoolean("notifications", true);
        boolean isSoundChecked = preferences.getBoolean("sound", true);
        boolean isVibrateChecked = preferences.getBoolean("vibrate", false);
        boolean isLightsChecked = preferences.getBoolean("lights", true);

        cbNotifications.setChecked(isNotificationsChecked);
        cbSound.setChecked(isSoundChecked);
        cbVibrate.setChecked(isVibrateChecked);
        cbLights.setChecked(isLightsChecked);

        // Listeners are attached only after setChecked, so loading the saved state doesn't fire
        // onCheckedChanged, which would rewrite the same values and touch the system mute.
        cbNotifications.setOnCheckedChangeListener(this);
        cbSound.setOnCheckedChangeListener(this);
        cbVibrate.setOnCheckedChangeListener(this);
        cbLights.setOnCheckedChangeListener(this);


    }

    private void initializeHistoryList() {
        StringArray history = new StringArray();
        // This local list shadows the strings field, which is why the localized object is reached
        // as this.strings below.
        List<String> strings = new ArrayList<String>();
        List<Long> stringIds = new ArrayList<Long>();
        String allTime = "All";
        String day1    = "History: 1 Day";
        String day7    = "History: 1 Week";
        String day30   = "History: 1 Month";
        try
        {
            // The localized list is ordered All, day, week, month, but the dropdown shows day,
            // week, month, All, so the indices are remapped here.
            allTime  = this.strings.getKeepHistoryXDays().get(0);
            day1     = this.strings.getKeepHistoryXDays().get(1);
            day7     = this.strings.getKeepHistoryXDays().get(2);
            day30    = this.strings.getKeepHistoryXDays().get(3);
        }
        catch (Exception e)
        {
            // Entries that could not be read keep their default text
        }

        strings.add(day1);
        strings.add(day7);
        strings.add(day30);
        strings.add(allTime);

        // Ids line up with the display list by index. The selected id, not its position, is what
        // gets stored under "history".
        stringIds.add(Constants.DAY);
        stringIds.add(Constants.WEEK);
        stringIds.add(Constants.MONTH);
        stringIds.add(Constants.ALL);

        history.setString(strings);
        history.setStringID(stringIds);

        ddvHistory.setContent(history);

        // With no stored choice, the dropdown selects Constants.MONTH.
        long fromPreference = preferences.getLong("history", Constants.MONTH);
        ddvHistory.setSelectedId(fromPreference);

        ddvHistory.setOnItemClickListener(new Callbacks.DropDownViewItemSelect() {
            @Override public void OnDropDownViewItemSelect(long id) {
                preferences.putLong("history", id);
            }
        });

    }

    /**
     * Each checkbox writes its own key. The audio refresh runs only for the sound box, so each
     * mute is followed by one unmute (older platforms count mute requests).
     */
    @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Ids that match no case change nothing.
        switch (compoundButton.getId()) {
            case R.id.cbNotifications_SettingsFragment:
                preferences.putBoolean("notifications", isChecked);
                break;

            case R.id.cbSound_SettingsFragment:
                preferences.putBoolean("sound", isChecked);
                // Must run after putBoolean, because refreshAudioAndVibrations reads the sound
                // flag back from preferences.
                refreshAudioAndVibrations();
                break;

            case R.id.cbVibrate_SettingsFragment:
                preferences.putBoolean("vibrate", isChecked);
                break;

            case R.id.cbLights_SettingsFragment:
                preferences.putBoolean("lights", isChecked);
                break;
        }
    }

    /**
     * Mutes the system stream when sound is off and unmutes it when sound is on; vibrate plays no
     * part. A SecurityException is printed and otherwise ignored, so the preference stays saved
     * while the stream is left unchanged.
     */
    private void refreshAudioAndVibrations() {
        try {
            boolean soundEnabled = preferences.getBoolean("sound", true);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, !soundEnabled);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through the injector's debouncing click listener; the dialog is shown with an empty
     * tag.
     */
    @OnClick(R.id.btnLogout_SettingsFragment)
    public void onLogoutClick() {
        LogoutDialogFragment.newInstance().show(getFragmentManager(), "");
    }


}
