// Stand-in for the showcase library's MaterialShowcaseSequence under the obfuscated name the
// sources use: start shows each queued step's text in a dialog, one after another, once per
// sequence id.
package i.a.a.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class f_2 {
    private final Activity activity;
    private final String id;
    private final List<g_2> steps = new ArrayList<>();
    private k config = new k();

    public f_2(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    /** setConfig */
    public void f(k config) {
        this.config = config;
    }

    /** addSequenceItem */
    public f_2 d(g_2 step) {
        steps.add(step);
        return this;
    }

    /** addSequenceItem */
    public f_2 b(View target, String content, String dismissText) {
        return d(new g_2(target, content, dismissText));
    }

    /** start */
    public void j() {
        SharedPreferences prefs = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
        if (prefs.getBoolean(id, false)) {
            return;
        }
        // Marks the sequence done before any step shows, so one left partway never returns; the
        // library resumes it.
        prefs.edit().putBoolean(id, true).apply();
        new Handler(Looper.getMainLooper()).postDelayed(() -> show(0), config.delay);
    }

    private void show(int index) {
        if (index >= steps.size() || activity.isFinishing()) {
            return;
        }
        g_2 step = steps.get(index);
        // A plain dialog that ignores the step's target view, which the library highlights.
        new AlertDialog.Builder(activity)
                .setMessage(step.content)
                .setCancelable(false)
                .setPositiveButton(step.dismissText, (dialog, which) -> show(index + 1))
                .show();
    }
}
