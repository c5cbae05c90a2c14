/*
 * A bottom sheet for meme feed settings (tap-to-see language, snap mode, auto-speak and speech
 * speed) that writes each change straight to shared preferences. It also shows the user's tag
 * preferences as coloured chips. onCreateView loads the saved values into the controls before
 * attaching any listeners, so restoring them writes nothing back. Tapping a chip asks tagListener
 * to open a tag dialog, and when that dialog closes refreshTagColors recolours the chips from the
 * user's tags. Cancelling the sheet calls sheetListener so its owner can apply the new settings.
 */
package app.meme.comments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;

import co.uk.MiteVel.Dictionary.Memes.MemePagingAdapter;
import co.uk.MiteVel.Models.User.User;
import co.uk.SpeedSwedish.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import app.util.PreferenceHelper;
import app.util.ProgressSeekListener;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemeSettingsSheet extends BottomSheetDialogFragment {
    /**
     * The auto-speak switch is enabled only while the snap switch is checked.
     */
    public SwitchCompat snapSwitch, autoSpeakSwitch;
    public ToggleButton tapToSeeToggle;
    public AppCompatSeekBar speedBar;
    public User user;
    public ChipGroup tagsHolder;
    public LinearLayout snapSettingsHolder;
    /**
     * Called only from onCancel, not when the sheet is dismissed in code.
     */
    public Dismissible sheetListener;
    public MemePagingAdapter.MemeListener tagListener;

    /**
     * A sheet built through this constructor has no listeners, so chip taps and cancelling it
     * trigger nothing beyond the default behaviour.
     */
    public MemeSettingsSheet() {
    }

    public MemeSettingsSheet(Dismissible sheetListener, MemePagingAdapter.MemeListener tagListener) {
        this.sheetListener = sheetListener;
        this.tagListener = tagListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with the app theme, whatever theme the bottom-sheet dialog uses;
        // the incoming inflater is replaced.
        ContextThemeWrapper themeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppTheme);
        inflater = getActivity().getLayoutInflater().cloneInContext(themeWrapper);

        View view = inflater.inflate(R.layout.bottom_sheet_meme_settings, container, false);

        bindViews(view);

        user = User.getCurrentUser();
        restorePrefs();
        setupListeners();
        buildTagChips();
        return view;
    }

    public final void bindViews(View view) {
        snapSwitch = view.findViewById(R.id.snap_switch);
        autoSpeakSwitch = view.findViewById(R.id.auto_speak_switch);
        tapToSeeToggle = view.findViewById(R.id.tap_to_see_toggle);
        speedBar = view.findViewById(R.id.speech_speed_bar);
        snapSettingsHolder = view.findViewById(R.id.snap_settings_holder);
        tagsHolder = view.findViewById(R.id.tags_holder);
    }

    public final void restorePrefs() {
        // The defaults are tap-to-see on, snap off, auto-speak off and speed 4. The snap and
        // auto-speak defaults match the ones enableSnapMode reads.
        tapToSeeToggle.setChecked(PreferenceHelper.getPreferences(getContext()).getBoolean("memeTapLang", true));
        snapSwitch.setChecked(PreferenceHelper.getPreferences(getContext()).getBoolean("memeSnapMode", false));
        autoSpeakSwitch.setChecked(PreferenceHelper.getPreferences(getContext()).getBoolean("memeSnapAutoSpeak", false));
        speedBar.setProgress(PreferenceHelper.getPreferences(getContext()).getInt("speechSpeed", 4));

        // This applies the same rule as the snap switch listener, since that listener is not
        // attached yet and does not fire here.
        autoSpeakSwitch.setEnabled(snapSwitch.isChecked());
    }

    public final void buildTagChips() {
        // The holder is cleared first so that rebuilding does not duplicate chips.
        tagsHolder.removeAllViews();
        String[] defaultTags = new String[]{"dogs", "cats", "animals", "history", "gaming", "wholesome",
                "food", "politics", "science"
        };

        // The user's own tags come first, in HashMap order, which is unspecified. The defaults not
        // already present follow. For example, user tags {cats, cars} give cats and cars, then
        // dogs, animals and the rest, skipping cats.
        List<String> allTags = new ArrayList<>();
        Map<String, Integer> currentTags = new HashMap<>();

        if (user != null) {
            currentTags = user.getTags();
        }

        // getTags may yield null, and a signed-out user has no tags, so both cases end as an empty
        // map and every chip starts grey.
        if (currentTags == null) {
            currentTags = new HashMap<>();
        }

        for (Map.Entry<String, Integer> entry : currentTags.entrySet()) {
            allTags.add(entry.getKey());
        }

        for (String tag : defaultTags) {
            if (!allTags.contains(tag)) allTags.add(tag);
        }

        Map<String, Integer> finalCurrentTags = currentTags;

        for (String tag : allTags) {

            Chip chip = new Chip(getContext());
            chip.setText(tag);

            chip.setOnClickListener(v -> {
                // On dismissal the dialog's callback recolours the existing chips in place rather
                // than rebuilding them, which keeps their order.
                if (tagListener != null) tagListener.onTagClicked(tag, () -> refreshTagColors());
            });

            Integer passion = finalCurrentTags.get(tag);

            // A value of -1 gives red, 1 gives green, and 0 or a missing tag gives grey. Any other
            // non-zero value sets no colour, so the chip keeps its default background.
            if (passion != null && finalCurrentTags.containsKey(tag) && passion != 0) {
                if (passion == -1) {
                    chip.setChipBackgroundColorResource(R.color.light_red);
                } else if (passion == 1) {
                    chip.setChipBackgroundColorResource(R.color.light_green);
                }
            } else {
                chip.setChipBackgroundColorResource(R.color.light_grey);
            }

            tagsHolder.addView(chip);
        }

    }

    public final void setupListeners() {
        // There is no save step: every control writes its preference the moment it changes.
        tapToSeeToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> PreferenceHelper.putPreference("memeTapLang", isChecked, getContext()));
        snapSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            PreferenceHelper.putPreference("memeSnapMode", isChecked, getContext());

            // Turning snap off also unchecks auto-speak, and that switch's own listener then
            // stores memeSnapAutoSpeak as false.
            if (!isChecked) {
                autoSpeakSwitch.setChecked(false);
            }

            autoSpeakSwitch.setEnabled(isChecked);
        });
        autoSpeakSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> PreferenceHelper.putPreference("memeSnapAutoSpeak", isChecked, getContext()));
        // The raw seek-bar progress is stored as the speech speed.
        speedBar.setOnSeekBarChangeListener(new ProgressSeekListener(progress -> PreferenceHelper.putPreference("speechSpeed", progress, getContext())));
    }

    /**
     * This runs when the sheet is cancelled by back or by an outside tap, which is the path that
     * tells MemeListFragment to reapply its settings.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (sheetListener != null) sheetListener.dismiss();
    }

    /**
     * Re-reads the user's tags and matches them to chips by their text, using the same colour rule
     * as buildTagChips.
     */
    public final void refreshTagColors() {
        Map<String, Integer> tagz = new HashMap<>();

        if (user != null) {
            tagz = user.getTags();
        }

        if (tagz == null) {
            tagz = new HashMap<>();
        }

        for (int r = 0; r < tagsHolder.getChildCount(); r++) {
            // Only buildTagChips adds children to tagsHolder, and it adds only Chip views.
            Chip c = (Chip) tagsHolder.getChildAt(r);

            Integer passion = tagz.get(c.getText().toString());

            if (passion != null && tagz.containsKey(c.getText().toString()) && passion != 0) {
                if (passion == -1) {
                    c.setChipBackgroundColorResource(R.color.light_red);
                } else if (passion == 1) {
                    c.setChipBackgroundColorResource(R.color.light_green);
                }
            } else {
                c.setChipBackgroundColorResource(R.color.light_grey);
            }
        }
    }


    /**
     * A single-method callback; MemeListFragment passes a lambda that reapplies the feed settings.
     */
    public interface Dismissible {
        void dismiss();
    }
}
