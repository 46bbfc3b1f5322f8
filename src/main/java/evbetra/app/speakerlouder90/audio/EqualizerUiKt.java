/*
 * Helpers that keep the equalizer part of AdvanceBoostFragment in step with stored preferences: an
 * on/off icon and flag under eq_state, five band bars and five frequency labels. Turning the
 * equalizer off copies the five default_eq_N values into equ_N, redraws the bars from the
 * fragment's settings, logs an event and refreshes the boost service. Bar positions are offsets
 * from the minimum band level, so the bar range from updateEqRange should be set before
 * updateEQSeekBar runs. Each view lookup may return null, and that view is then skipped.
 */
package evbetra.app.speakerlouder90.audio;

import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IndexedValue;
import kotlin.jvm.internal.Intrinsics;

import evbetra.app.speakerlouder90.R;
import evbetra.app.speakerlouder90.fragments.AdvanceBoostFragment;
import evbetra.app.speakerlouder90.utils.AnalyticsLogger;
import evbetra.app.speakerlouder90.utils.PrefsManager;

import java.util.Iterator;

public final class EqualizerUiKt {
  /**
   * Re-applies the stored flag rather than flipping it. A stored true calls toggleEqState with
   * false, which writes true again and shows the on icon. A stored false, or a missing flag, takes
   * the off path, including the band reset.
   */
  public static final void updateEqState(AdvanceBoostFragment advanceBoostFragment) {
    Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateEqState");
    if (advanceBoostFragment.getPrefs().getBoolean("eq_state", false)) {
      toggleEqState(advanceBoostFragment, false);
    } else {
      toggleEqState(advanceBoostFragment, true);
    }

  }

  /**
   * The boolean selects the opposite state. False shows button_on and stores eq_state true. True
   * shows button_off, stores eq_state false and restores the default band levels.
   */
  public static final void toggleEqState(AdvanceBoostFragment advanceBoostFragment, boolean newState) {
    Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$eqState");
    if (!newState) {
      ImageView icon = advanceBoostFragment.getEqStateIcon();
      if (icon != null) {
        icon.setImageResource(R.drawable.button_on);
      }

      advanceBoostFragment.getPrefs().putBoolean("eq_state", true);
    } else {
      ImageView icon = advanceBoostFragment.getEqStateIcon();
      if (icon != null) {
        icon.setImageResource(R.drawable.button_off);
      }

      advanceBoostFragment.getPrefs().putBoolean("eq_state", false);
      // Missing defaults read as 0, so each band that has no saved default is written back as 0.
      int defaultEq1 = advanceBoostFragment.getPrefs().getInt("default_eq_1", 0);
      int defaultEq2 = advanceBoostFragment.getPrefs().getInt("default_eq_2", 0);
      int defaultEq3 = advanceBoostFragment.getPrefs().getInt("default_eq_3", 0);
      int defaultEq4 = advanceBoostFragment.getPrefs().getInt("default_eq_4", 0);
      int defaultEq5 = advanceBoostFragment.getPrefs().getInt("default_eq_5", 0);
      advanceBoostFragment.getPrefs().putInt("equ_1", defaultEq1);
      advanceBoostFragment.getPrefs().putInt("equ_2", defaultEq2);
      advanceBoostFragment.getPrefs().putInt("equ_3", defaultEq3);
      advanceBoostFragment.getPrefs().putInt("equ_4", defaultEq4);
      advanceBoostFragment.getPrefs().putInt("equ_5", defaultEq5);
      // Runs after the equ_N writes so the bars show the restored values; the boost service is
      // refreshed only after the preferences are written.
      updateEQSeekBar(advanceBoostFragment);
      AnalyticsLogger.logEvent(advanceBoostFragment.getContext(), advanceBoostFragment.getLogTag(), "eqState", "");
      UiUpdatesKt.updateBoostService(advanceBoostFragment, true);
    }

  }

  /**
   * Reloads band levels from preferences into settings, then maps each level to a bar position by
   * subtracting the minimum level: with a minimum of -1500 and a level of 300, the bar gets 1800.
   * When the bars exist, the level array must hold at least five entries, or indexing throws.
   */
  public static final void updateEQSeekBar(AdvanceBoostFragment advanceBoostFragment) {
    Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateEQSeekBar");
    advanceBoostFragment.getSettings().loadBandLevels(advanceBoostFragment.getPrefs());
    VerticalSeekBar eqBar = advanceBoostFragment.getEqSeekBar1();
    if (eqBar != null) {
      eqBar.setProgress(advanceBoostFragment.getSettings().getBandLevels()[0] - advanceBoostFragment.getSettings().getMinBandLevel());
    }

    eqBar = advanceBoostFragment.getEqSeekBar2();
    if (eqBar != null) {
      eqBar.setProgress(advanceBoostFragment.getSettings().getBandLevels()[1] - advanceBoostFragment.getSettings().getMinBandLevel());
    }

    eqBar = advanceBoostFragment.getEqSeekBar3();
    if (eqBar != null) {
      eqBar.setProgress(advanceBoostFragment.getSettings().getBandLevels()[2] - advanceBoostFragment.getSettings().getMinBandLevel());
    }

    SeekBar bar = advanceBoostFragment.getEqSeekBar4();
    if (bar != null) {
      bar.setProgress(advanceBoostFragment.getSettings().getBandLevels()[3] - advanceBoostFragment.getSettings().getMinBandLevel());
    }

    bar = advanceBoostFragment.getEqSeekBar5();
    if (bar != null) {
      bar.setProgress(advanceBoostFragment.getSettings().getBandLevels()[4] - advanceBoostFragment.getSettings().getMinBandLevel());
    }

  }

  /**
   * Gives all five bars the same span, maximum level minus minimum level. For levels -1500 to 1500
   * that is 3000, so position 0 stands for the lowest level. A SeekBar clamps progress to its max,
   * so positions set before this range may be cut short.
   */
  public static final void updateEqRange(AdvanceBoostFragment advanceBoostFragment) {
    Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$eqRange");
    int difference = advanceBoostFragment.getSettings().getMaxBandLevel() - advanceBoostFragment.getSettings().getMinBandLevel();
    SeekBar bar = advanceBoostFragment.getEqSeekBar1();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = advanceBoostFragment.getEqSeekBar2();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = advanceBoostFragment.getEqSeekBar3();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = advanceBoostFragment.getEqSeekBar4();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = advanceBoostFragment.getEqSeekBar5();
    if (bar != null) {
      bar.setMax(difference);
    }

  }

  public static final void updateEqText(AdvanceBoostFragment advanceBoostFragment) {
    Intrinsics.checkNotNullParameter(advanceBoostFragment, "$this$updateEqText");
    // Each entry's index picks one of the five labels, 0 to 4. Any other value sets nothing,
    // and an empty label list leaves all texts unchanged.
    if (advanceBoostFragment.getSettings().getBandFrequencies().size() > 0) {
      // withIndex pairs each frequency text with its position in the list.
      Iterator<IndexedValue<String>> iterator = CollectionsKt.withIndex(advanceBoostFragment.getSettings().getBandFrequencies()).iterator();

      while(iterator.hasNext()) {
        IndexedValue<String> data = iterator.next();
        if (data.getIndex() == 0) {
          TextView label = advanceBoostFragment.getEqLabel1();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 1) {
          TextView label = advanceBoostFragment.getEqLabel2();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 2) {
          TextView label = advanceBoostFragment.getEqLabel3();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 3) {
          TextView label = advanceBoostFragment.getEqLabel4();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 4) {
          TextView label = advanceBoostFragment.getEqLabel5();
          if (label != null) {
            label.setText(data.getValue());
          }
        }
      }
    }

  }
}
