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
   * Reapplies the stored eq_state rather than flipping it. True goes through toggleEqState(false),
   * which stores true again. False goes through toggleEqState(true), which stores false and resets
   * the bands.
   */
  public static final void updateEqState(AdvanceBoostFragment $this$updateEqState) {
    Intrinsics.checkNotNullParameter($this$updateEqState, "$this$updateEqState");
    if ($this$updateEqState.getPrefs().getBoolean("eq_state", false)) {
      toggleEqState($this$updateEqState, false);
    } else {
      toggleEqState($this$updateEqState, true);
    }

  }

  /**
   * newState is inverted relative to the stored flag. False shows button_on and stores eq_state
   * true. True shows button_off and stores false.
   */
  public static final void toggleEqState(AdvanceBoostFragment $this$eqState, boolean newState) {
    Intrinsics.checkNotNullParameter($this$eqState, "$this$eqState");
    if (!newState) {
      ImageView icon = $this$eqState.getEqStateIcon();
      if (icon != null) {
        icon.setImageResource(R.drawable.button_on);
      }

      $this$eqState.getPrefs().putBoolean2("eq_state", true);
    } else {
      ImageView icon = $this$eqState.getEqStateIcon();
      if (icon != null) {
        icon.setImageResource(R.drawable.button_off);
      }

      $this$eqState.getPrefs().putBoolean2("eq_state", false);
      // Switching off copies default_eq_1..5 into equ_1..5, with a missing default read as 0. It
      // then refreshes the bars, logs the event and updates the boost service.
      int defaultEq1 = $this$eqState.getPrefs().getInt("default_eq_1", 0);
      int defaultEq2 = $this$eqState.getPrefs().getInt("default_eq_2", 0);
      int defaultEq3 = $this$eqState.getPrefs().getInt("default_eq_3", 0);
      int defaultEq4 = $this$eqState.getPrefs().getInt("default_eq_4", 0);
      int defaultEq5 = $this$eqState.getPrefs().getInt("default_eq_5", 0);
      $this$eqState.getPrefs().putInt2("equ_1", defaultEq1);
      $this$eqState.getPrefs().putInt2("equ_2", defaultEq2);
      $this$eqState.getPrefs().putInt2("equ_3", defaultEq3);
      $this$eqState.getPrefs().putInt2("equ_4", defaultEq4);
      $this$eqState.getPrefs().putInt2("equ_5", defaultEq5);
      updateEQSeekBar($this$eqState);
      AnalyticsLogger.logEvent($this$eqState.getContext(), $this$eqState.getLogTag(), "eqState", "");
      UiUpdatesKt.updateBoostService($this$eqState, true);
    }

  }

  /**
   * Requires getBandLevels to hold at least five entries, since indexes 0 to 4 are read. A missing
   * bar is skipped.
   */
  public static final void updateEQSeekBar(AdvanceBoostFragment $this$updateEQSeekBar) {
    Intrinsics.checkNotNullParameter($this$updateEQSeekBar, "$this$updateEQSeekBar");
    $this$updateEQSeekBar.getSettings().loadBandLevels($this$updateEQSeekBar.getPrefs());
    VerticalSeekBar eqBar = $this$updateEQSeekBar.getEqSeekBar1();
    if (eqBar != null) {
      // Seek bars start at 0, so progress is the level minus the minimum. With min -1500 and a
      // band at 300, progress is 1800.
      eqBar.setProgress($this$updateEQSeekBar.getSettings().getBandLevels()[0] - $this$updateEQSeekBar.getSettings().getMinBandLevel());
    }

    eqBar = $this$updateEQSeekBar.getEqSeekBar2();
    if (eqBar != null) {
      eqBar.setProgress($this$updateEQSeekBar.getSettings().getBandLevels()[1] - $this$updateEQSeekBar.getSettings().getMinBandLevel());
    }

    eqBar = $this$updateEQSeekBar.getEqSeekBar3();
    if (eqBar != null) {
      eqBar.setProgress($this$updateEQSeekBar.getSettings().getBandLevels()[2] - $this$updateEQSeekBar.getSettings().getMinBandLevel());
    }

    SeekBar bar = $this$updateEQSeekBar.getEqSeekBar4();
    if (bar != null) {
      bar.setProgress($this$updateEQSeekBar.getSettings().getBandLevels()[3] - $this$updateEQSeekBar.getSettings().getMinBandLevel());
    }

    bar = $this$updateEQSeekBar.getEqSeekBar5();
    if (bar != null) {
      bar.setProgress($this$updateEQSeekBar.getSettings().getBandLevels()[4] - $this$updateEQSeekBar.getSettings().getMinBandLevel());
    }

  }

  /**
   * Every bar spans max minus min, matching the offset in updateEQSeekBar. A range of -1500..1500
   * gives max 3000. Call this before setting progress, because SeekBar clamps progress to its
   * current max.
   */
  public static final void updateEqRange(AdvanceBoostFragment $this$eqRange) {
    Intrinsics.checkNotNullParameter($this$eqRange, "$this$eqRange");
    int difference = $this$eqRange.getSettings().getMaxBandLevel() - $this$eqRange.getSettings().getMinBandLevel();
    SeekBar bar = $this$eqRange.getEqSeekBar1();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = $this$eqRange.getEqSeekBar2();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = $this$eqRange.getEqSeekBar3();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = $this$eqRange.getEqSeekBar4();
    if (bar != null) {
      bar.setMax(difference);
    }

    bar = $this$eqRange.getEqSeekBar5();
    if (bar != null) {
      bar.setMax(difference);
    }

  }

  public static final void updateEqText(AdvanceBoostFragment $this$updateEqText) {
    Intrinsics.checkNotNullParameter($this$updateEqText, "$this$updateEqText");
    // Each entry's index picks one of the five labels, 0 to 4. Any other value sets nothing,
    // and an empty label list leaves all texts unchanged.
    if ($this$updateEqText.getSettings().getBandFrequencies().size() > 0) {
      Iterator<IndexedValue<String>> iterator = CollectionsKt.withIndex($this$updateEqText.getSettings().getBandFrequencies()).iterator();

      while(iterator.hasNext()) {
        IndexedValue<String> data = iterator.next();
        if (data.getIndex() == 0) {
          TextView label = $this$updateEqText.getEqLabel1();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 1) {
          TextView label = $this$updateEqText.getEqLabel2();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 2) {
          TextView label = $this$updateEqText.getEqLabel3();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 3) {
          TextView label = $this$updateEqText.getEqLabel4();
          if (label != null) {
            label.setText(data.getValue());
          }
        }

        if (data.getIndex() == 4) {
          TextView label = $this$updateEqText.getEqLabel5();
          if (label != null) {
            label.setText(data.getValue());
          }
        }
      }
    }

  }
}
